package com.draroria.datastocks.rest.client.auth;

/**
 * OAuth flow types
 */
public enum OAuthFlow {
    /**
     * These lower-case names are the constants' name() values, so renaming one changes them.
     */
    accessCode,
    implicit,
    password,
    application
}
