/*
 * Request payload serialized by Hello's constructor; it holds a single public text field.
 */
package com.quatera.moo.api.hello;

public class HelloReq {
	public String text;

	public HelloReq() {
		this.text = "";
	}
}
