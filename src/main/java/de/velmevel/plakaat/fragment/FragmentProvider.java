/*
 * Exposes a fragment of a given PlakaatFragment subtype from whatever object holds it.
 */
package de.velmevel.plakaat.fragment;

public interface FragmentProvider<FRAGMENT extends PlakaatFragment> {
    FRAGMENT getFragment();
}
