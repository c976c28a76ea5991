package com.lorrivan.fish

/**
 * Top-level, so one counter is shared across the process, and it resets to 0 when the process
 * restarts.
 */
var adsCounter = 0;
