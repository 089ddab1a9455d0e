/*
 * An AbstractWBean subclass holding a package-visible reference to a FormModel.
 */
package org.quademex.wck.uf;

import org.quademex.wbeans.impl.AbstractWBean;

public class FormView extends AbstractWBean {

	FormModel model;
}
