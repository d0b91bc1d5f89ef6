package com.zaltevel.extension.checker;

/** One tracked integration call of the checker: whether it was called correctly and its problems. */
public class HTChecker {

    public enum HTCheckerReportLevel {
        ERROR, WARNING
    }

    public String method;
    public boolean isValid;
    public String message;
    public HTCheckerReportLevel reportLevel;

    public HTChecker(String method, HTCheckerReportLevel reportLevel) {
        this.method = method;
        this.reportLevel = reportLevel;
    }
}
