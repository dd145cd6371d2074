package com.belrerix.core;

public class EditUserActivity extends BaseAct {
}
