package com.zaltevel.model;

/** The game's name, short name and screen direction. */
public class HTGameInfo {
    public enum HTDirection {
        Landscape
    }

    public String name;
    public String shortName;
    public HTDirection direction;
}
