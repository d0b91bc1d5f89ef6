package com.c3733.sdk.entity;

/** The game's SDK settings from its manifest, kept by GameSDK for the core. */
public class MetaData {
}
