package com.telteno.fspmc.ui.installation.config;

import com.telteno.common.app.Context;

/**
 * Dummy implementation of com.telteno.common.app.Context interface.
 */
final class LegacyContext implements Context {}
