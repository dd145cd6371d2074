package com.belrerix.core;

public class WhatsAppStatusSaverActivity extends BaseAct {
}
