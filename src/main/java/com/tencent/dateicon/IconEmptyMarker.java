/*
 * Declares an abstract class with no members, so it carries no behavior.
 */
package com.tencent.dateicon;

public abstract class IconEmptyMarker {
}
