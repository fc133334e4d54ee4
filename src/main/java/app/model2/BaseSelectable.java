/*
 * Empty abstract base that lets subclasses implement Selectable without adding members of its own.
 */
package app.model2;

public abstract class BaseSelectable implements Selectable {
}
