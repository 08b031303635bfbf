// Stand-in for Reprint's failure reasons.
package com.github.ajalt.reprint.core;

public enum AuthenticationFailureReason { NO_HARDWARE, AUTHENTICATION_FAILED }
