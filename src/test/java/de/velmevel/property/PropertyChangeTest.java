/*
 * Checks that property objects report each change to their registered handlers, and that a
 * handler's marker interface decides how strongly the property holds it. Recorder turns every
 * event into a name:old->new string so a whole sequence of events compares in one assertion.
 */
package de.velmevel.property;

import de.velmevel.app.BaseApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.velmevel.util.events.ChangeHandler;
import de.velmevel.util.events.DescriptivePropertyChangeEvent;
import de.velmevel.util.events.StrongChangeHandler;
import de.velmevel.util.events.WeakChangeHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Properties, list properties and trackers report changes to weak and strong handlers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PropertyChangeTest {
    static class Recorder implements ChangeHandler {
        final List<String> events = new ArrayList<String>();

        public void propertyChanged(DescriptivePropertyChangeEvent ev) {
            // A title going from old to new is recorded as "title:old->new".
            events.add(ev.getPropertyName() + ":" + ev.getOldValue() + "->" + ev.getNewValue());
        }
    }

    /**
     * Empty subclasses: only the implemented interface differs, and that selects weak or strong
     * holding.
     */
    static class WeakRecorder extends Recorder implements WeakChangeHandler {
    }

    static class StrongRecorder extends Recorder implements StrongChangeHandler {
    }

    @Test
    public void propertiesReportChangesToHandlers() {
        BaseProperty<String> title = new BaseProperty<String>("title", "old", null);
        WeakRecorder weak = new WeakRecorder();
        StrongRecorder strong = new StrongRecorder();
        title.addListener(weak);
        title.addListener(strong);
        title.setValue("new");
        assertEquals(Collections.singletonList("title:old->new"), weak.events);
        assertEquals(weak.events, strong.events);

        ListProperty<String> tags = new ListProperty<String>("tags", new ArrayList<String>(), null);
        Recorder tagEvents = new StrongRecorder();
        tags.addListener(tagEvents);
        tags.add("gig");
        tags.remove("gig");
        // A list property reports its name with ADDED or REMOVED appended, a null old value and
        // the element as the new value.
        assertEquals(Arrays.asList("tagsADDED:null->gig", "tagsREMOVED:null->gig"), tagEvents.events);

        PropertyChangeTracker tracker = new PropertyChangeTracker(title);
        Recorder trackerEvents = new StrongRecorder();
        tracker.addListener(trackerEvents);
        title.setValue("newer");
        // The tracker turns true once title differs from the value it saw at creation, and
        // getValue("title") still gives that original, "new".
        assertTrue(tracker.getValue());
        assertEquals(Collections.singletonList("title"), tracker.getChangedNames());
        assertEquals("new", tracker.getValue("title"));
        // The tracker reports its own flip under its own name, once.
        assertEquals(Collections.singletonList(tracker.getName() + ":false->true"), trackerEvents.events);
    }

    @Test
    public void trackerNoticesAValueSetBackToItsOriginal() {
        BaseProperty<String> title = new BaseProperty<String>("title", "a", null);
        PropertyChangeTracker tracker = new PropertyChangeTracker(title);
        title.setValue("b");
        // Back at the starting value, the tracker counts no change at all.
        title.setValue("a");
        assertFalse(tracker.getValue());
        assertTrue(tracker.getChangedNames().isEmpty());
    }

    @Test
    public void supportHoldsWeakHandlersWeaklyAndStrongOnesStrongly() throws Exception {
        BaseProperty<Integer> count = new BaseProperty<Integer>("count", 0, null);
        // The test keeps only weak references, so the property is the sole holder; up to 20
        // collections 10 ms apart give the weak handler time to be freed, ending early once it is.
        WeakReference<Recorder> weak = new WeakReference<Recorder>(new WeakRecorder());
        WeakReference<Recorder> strong = new WeakReference<Recorder>(new StrongRecorder());
        count.addListener(weak.get());
        count.addListener(strong.get());
        for (int i = 0; i < 20 && weak.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(weak.get());
        // The strong handler survives because the property still holds it.
        assertNotNull(strong.get());

        count.setValue(1);
        assertEquals(Collections.singletonList("count:0->1"), strong.get().events);
    }
}
