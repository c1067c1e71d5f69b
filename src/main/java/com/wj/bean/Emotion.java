package com.wj.bean;

public class Emotion {


}
