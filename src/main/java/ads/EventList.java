/*
 * Holds EventItem objects in a copy-on-write list and renders them as one string of descriptions,
 * each followed by a space, or "Empty!" when the list is empty.
 */
package ads;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventList extends CopyOnWriteArrayList<EventItem> {

    public String describe() {
        StringBuilder sb = new StringBuilder();
        if (isEmpty()) {
            sb.append("Empty!");
        } else {
            for (EventItem item: this) {
                sb.append(item.getDescription());
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    public void clearAll() {
        this.removeAll(this);
    }
}
