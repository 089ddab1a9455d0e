/*
 * Declares no members of its own; everything comes from AbstractWBean.
 */
package org.quademex.wck.std;

import org.quademex.wbeans.impl.AbstractWBean;

public class TemplateView extends AbstractWBean {
}
