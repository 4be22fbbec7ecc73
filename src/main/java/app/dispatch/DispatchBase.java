/*
 * Abstract base extending Base that only adds NO_FLAGS, equal to 0.
 */
package app.dispatch;

import support.Base;

public abstract class DispatchBase extends Base {

  public static final int NO_FLAGS = 0;
}
