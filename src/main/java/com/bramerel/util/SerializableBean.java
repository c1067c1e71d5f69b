package com.bramerel.util;

import java.io.Serializable;

/**
 * 可序列化对象
 */
public class SerializableBean implements Serializable {

}
