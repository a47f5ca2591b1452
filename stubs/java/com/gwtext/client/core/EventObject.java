// Stand-in for gwt-ext's EventObject, written from the callers: they only receive it as the
// second argument of ButtonListener.onClick and never read it.
package com.gwtext.client.core;

public class EventObject {
}
