package com.zentero.framework.util;

/** Marks a class whose members a web page calls by name, so an obfuscator must keep them. */
public interface NoProGuard {
}
