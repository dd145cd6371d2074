package com.belrerix.core;

public class AllUserProfileActivity extends BaseAct {
}
