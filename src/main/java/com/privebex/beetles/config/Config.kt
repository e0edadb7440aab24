/*
 * Gathers compile-time constants for the server address, token handling, chart animation and click
 * timing, as const vals inlined wherever they are used.
 */
package com.privebex.beetles.config

class Config {
    companion object {
        const val DEBUG: Boolean = false

        const val BASE_URL: String = "https://app.insect-portal.example"

        const val PREFIX: String = BASE_URL + "/community-app"

        /**
         * Token lifetime in milliseconds: 1000·60·60·24·20 = 1,728,000,000, which is twenty days.
         */
        const val TOKEN_EXPIRES_TIME = 1000L * 60 * 60 * 24 * 20

        const val TOKEN_NAME = "APP_TOKEN"

        const val WX_APP_ID = "YOUR_WX_APP_ID"

        const val ROOM_NO_PREFIX = "cf:"

        const val RECT_CORNER_RADIUS = 12

        const val HORIZONTAL_BAR_CHART_ANIMATE_DURATION_TIME = 2500

        const val PIE_CHART_ANIMATE_DURATION_TIME = 1400

        const val HEADER_TEAM_NAME = "teamId"

        const val CLICK_INTERVAL_TIME: Long = 200

        const val MAX_BACK_TIME = 2 * 1000L
    }
}
