package com.wj.bean;

public class VideoAuthBean {


}
