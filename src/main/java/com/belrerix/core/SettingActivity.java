package com.belrerix.core;

public class SettingActivity extends BaseAct {
}
