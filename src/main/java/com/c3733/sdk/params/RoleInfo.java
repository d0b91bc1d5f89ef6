package com.c3733.sdk.params;

/** The game role a game reports through GameSDK.submitRoleInfo. */
public class RoleInfo {
}
