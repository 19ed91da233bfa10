/*
 * A mutable pair of one field name and its value, with a readable toString.
 */
package de.velmevel.app.context.http;

public class GetPostElement {
	public String fieldName;
	public String fieldValue;
	
	public String toString() {
		return"GetPostElement [field="+fieldName+", value="+fieldValue+"]";
	}
}
