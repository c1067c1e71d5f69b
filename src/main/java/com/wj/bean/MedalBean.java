package com.wj.bean;

public class MedalBean {


}
