/*
 * Stand-in for the QuickSDK channel SDK's GameRoleInfo: the game role reported to the channel. The
 * stand-in's role report has no server to go to (User.setGameRoleInfo drops it), so nothing is kept.
 */
package com.quicksdk.entity;

/** The player's game role: server, name, id, levels, balance, party, power, gender, creation time. */
public class GameRoleInfo {

    public void setServerID(String serverID) {
    }

    public void setServerName(String serverName) {
    }

    public void setGameRoleName(String gameRoleName) {
    }

    public void setGameRoleID(String gameRoleID) {
    }

    public void setGameUserLevel(String gameUserLevel) {
    }

    public void setVipLevel(String vipLevel) {
    }

    public void setGameBalance(String gameBalance) {
    }

    public void setPartyName(String partyName) {
    }

    public void setRoleCreateTime(String roleCreateTime) {
    }

    public void setGameRolePower(String gameRolePower) {
    }

    public void setGameRoleGender(String gameRoleGender) {
    }
}
