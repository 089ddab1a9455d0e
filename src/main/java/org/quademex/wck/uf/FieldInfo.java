/*
 * Describes one form field: its name, description, type, array flag and test.
 */
package org.quademex.wck.uf;

import org.quademex.wbeans.forms.FieldTest;

public interface FieldInfo {
	public String getName();
	public String getDescription();
	public String getType();
	public boolean isArray();
	public FieldTest getTest();
}
