/*
 * Keeps the subscribed channel names in one record of the "subscriptions" record store and shows
 * them as ChannelRows. subscribe and unsubscribe each read the whole list, change it, write it
 * back and then refill the tab's screen when it exists, so the rows follow each change; a store
 * error is swallowed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

/** The Subscriptions tab: a row per subscribed channel, kept in a record store. */
public final class SubscriptionsScreen extends BrowserScreen {

	SubscriptionsScreen() {
		super(Strings.get(12));
		fill(load());
	}

	static final void subscribe(String channel) {
		Vector names = load();
		// A name already present is not added twice, and nothing is written.
		if (!names.contains(channel)) {
			names.addElement(channel);
			save(names);
		}
	}

	static final void unsubscribe(String channel) {
		Vector names = load();
		if (names.removeElement(channel)) {
			save(names);
		}
	}

	private void fill(Vector names) {
		widgets.removeAllElements();
		for (int i = 0; i < names.size(); i++) {
			widgets.addElement(new ChannelRow((String) names.elementAt(i)));
		}
		Page.refresh();
	}

	// The names, in the order subscribed, are one record, a line each.
	private static Vector load() {
		Vector names = new Vector();
		try {
			RecordStore store = RecordStore.openRecordStore("subscriptions", true);
			if (store.getNumRecords() > 0) {
				String text = new String(store.getRecord(1), "UTF-8");
				// Each name ends in the '\n' that save writes, so end is the next newline and
				// start moves just past it; "a\nb\n" gives "a" and "b".
				for (int start = 0, end; start < text.length(); start = end + 1) {
					names.addElement(text.substring(start, end = text.indexOf('\n', start)));
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
		return names;
	}

	private static void save(Vector names) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < names.size(); i++) {
			text.append(names.elementAt(i)).append('\n');
		}
		try {
			RecordStore store = RecordStore.openRecordStore("subscriptions", true);
			byte[] data = text.toString().getBytes("UTF-8");
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
		if (Page.screens.subscriptionsScreen != null) {
			Page.screens.subscriptionsScreen.fill(names);
		}
	}
}
