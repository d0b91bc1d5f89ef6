package com.zaltevel.model;

/** An app update the channel reports. */
public class HTAppUpdateInfo {
}
