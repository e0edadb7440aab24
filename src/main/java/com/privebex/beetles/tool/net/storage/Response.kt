package com.privebex.beetles.tool.net.storage

import java.io.File

/**
 * The downloaded file.
 */
class Response(val file: File)
