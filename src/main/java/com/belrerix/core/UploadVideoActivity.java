package com.belrerix.core;

public class UploadVideoActivity extends BaseAct {
}
