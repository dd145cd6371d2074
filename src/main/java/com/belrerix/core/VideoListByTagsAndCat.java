package com.belrerix.core;

public class VideoListByTagsAndCat extends BaseAct {
}
