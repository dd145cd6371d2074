package com.belrerix.core;

public class LoginActivity extends BaseAct {
}
