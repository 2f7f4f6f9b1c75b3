package com.melvetor.stepsapp

/** The view ids (R.id) and styleables (R.styleable) under the names the views use. */
typealias ViewIds = R.id
typealias ResourceIds = R.styleable
