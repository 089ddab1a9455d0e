/*
 * Collects validation errors as messages tied to atoms, in reporting order. It also keeps the
 * reported atoms' ids in a set so hasError is a lookup. Atoms are matched by getId, not by
 * identity.
 */
package org.quademex.wck.filter;

import java.util.ArrayList;
import java.util.HashSet;

import org.quademex.wbeans.WBeans;

public class MessageSink {
  public static class Message {
    public Message(Atom atom, String error) {
      this.atom = atom;
      this.error = error;
    }
    public final Atom atom;
    public final String error;
  }
  
  ArrayList messages = new ArrayList();
  
  /**
   * Ids of atoms with at least one message; repeated reports of one atom add messages but keep one
   * id.
   */
  HashSet atoms = new HashSet();
  
  public void comply(Atom atom, String error) {
    messages.add(new Message(atom, error));
    atoms.add(atom.getId());
  }
  
  public boolean isEmpty() {
    return messages.isEmpty();
  }
  
  static private final Message[] empty = new Message[0];
  public Message[] getMessages() {
    // Returns the messages in reporting order, or an empty array when none were reported.
    return (Message[])messages.toArray(empty);
  }
  
  /**
   * Linear scan that returns that atom's errors in reporting order, or an empty array.
   */
  public String[] getMessagesFor(Atom atom) {
    ArrayList l = new ArrayList();
    for(int i = 0; i < messages.size(); i++) {
      Message m = (Message)messages.get(i);
      if (m.atom.getId().equals(atom.getId())) {
        l.add(m.error);
      }
    }      
    return (String[])l.toArray(WBeans.EMPTY_STRING_ARRAY);
  }

  public boolean hasError(Atom atom) {
    return atoms.contains(atom.getId());
  }
}
