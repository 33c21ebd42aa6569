// Replacement for the corelibrary's BaseView (not served by any registry): marker for a view layer.
package pers.cxd.corelibrary.base;

public interface BaseView {
}
