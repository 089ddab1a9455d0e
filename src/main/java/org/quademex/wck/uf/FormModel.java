/*
 * Lists a form's fields through describeModel, then reads and writes each field's value, whole or
 * by element index.
 */
package org.quademex.wck.uf;

public interface FormModel {
	public FieldInfo[] describeModel();
	public Object getValue(FieldInfo field);
	public void setValue(FieldInfo field, Object value);
	public Object getIndexedValue(FieldInfo field, int index);
	public void setIndexedValue(FieldInfo field, int index, Object value);
}
