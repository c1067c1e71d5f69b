/*
 * Empty class declaring no fields or methods; only its type can be used.
 */
package com.wj.bean;

public class NearbyPeople {


}
