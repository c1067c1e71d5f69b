/*
 * Final class with no members.
 */
package com.wj.service;

public final class ServiceConstants {

}
