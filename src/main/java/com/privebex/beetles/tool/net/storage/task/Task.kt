package com.privebex.beetles.tool.net.storage.task

import com.privebex.beetles.tool.net.storage.Request

/**
 * One download job: the request it runs.
 */
class Task(val request: Request)
