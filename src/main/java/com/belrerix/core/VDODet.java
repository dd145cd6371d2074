package com.belrerix.core;

public class VDODet extends BaseAct {
}
