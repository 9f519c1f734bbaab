/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): statistics records
 * ("|"-separated) of a type (0 show, 1 click, 2 download start, 3 download end, 4 installed, 8
 * install start, 17 emulator hit).
 */
package com.tencent.assistant.supersdk;

public interface StatisticsManager {
    void report(int type, String content);

    void printLog(boolean isPrint);
}
