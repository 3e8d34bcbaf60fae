/*
 * Wraps a Jackson node so that readers never meet null and transform messages change the document
 * in place. Reads split a dotted path and step through objects by key and arrays by parsed index,
 * turning any dead end into MissingNode, which reads as empty. transform splits a slash path,
 * walks to the parent of the last key, creating objects on the way only for set, and then edits
 * that parent. Elements from query, child and get share nodes with this one, so in-place edits
 * show through them.
 */
package za.co.melmerix.live.connection;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Read access to a live JSON document, and the transforms that change it.
 * <p>
 * Reading: {@link #text(String)} and {@link #query(String)} take a dotted path ("homeTeam.teamName",
 * an array index is a number: "inningsList.0.heading"). A missing part gives "" as text and an
 * empty element (size 0) as element, never null.
 * <p>
 * Transform format (one entry of the "transforms" array of a websocket "transform" message):
 * <pre>
 * {"transformId": 7, "op": "set", "path": "homeTeamScore", "value": "2"}
 * {"transformId": 8, "op": "insert", "path": "goalScorers/1", "value": {"playerName": "...", ...}}
 * {"transformId": 9, "op": "remove", "path": "homeSquad/3"}
 * </pre>
 * path is the list of object keys and array indexes from the document root, separated by "/"
 * (no leading "/"); the empty path is the whole document.
 * <ul>
 * <li>set: puts value at path. An array index equal to the array length (or "-") appends. Objects
 * missing on the way (absent or null) are created.</li>
 * <li>insert: inserts value into the array at the index, moving later items up ("-" appends); on
 * an object it is the same as set.</li>
 * <li>remove: deletes the object key or the array item (later items move down).</li>
 * </ul>
 */
public class JsonEl {

	public static final String SET = "set";
	public static final String INSERT = "insert";
	public static final String REMOVE = "remove";

	/**
	 * Replaced outright by a set on the root, which leaves any reference taken earlier pointing at
	 * the old document.
	 */
	public JsonNode node;

	public JsonEl(JsonNode node) {
		// MissingNode stands in for null, so no method needs a null check on node.
		this.node = node == null ? MissingNode.getInstance() : node;
	}

	/**
	 * The text of the value at the dotted path; "" when it is missing, null or not a value.
	 */
	public String text(String path) {
		return asText(find(path));
	}

	/**
	 * The text of the direct property name (not split at dots); "" when missing.
	 */
	public String prop(String name) {
		// The only way to read a key that contains a dot, since text and query split the path at
		// dots.
		return asText(node.get(name));
	}

	/**
	 * The element at the dotted path; an empty element when missing.
	 */
	public JsonEl query(String path) {
		return new JsonEl(find(path));
	}

	/**
	 * The direct property name; an empty element when missing.
	 */
	public JsonEl child(String name) {
		return new JsonEl(node.get(name));
	}

	/**
	 * The number of items when this is an array, else 0.
	 */
	public int size() {
		return node.isArray() ? node.size() : 0;
	}

	public JsonEl get(int index) {
		// An index out of range, or a node that is not an array, gives null from get, which
		// becomes an empty element.
		return new JsonEl(node.get(index));
	}

	private JsonNode find(String path) {
		JsonNode n = node;
		// Example: on {"a":[{"b":"x"}]}, "a.0.b" gives "x"; "a.z.b" stops at z, which is not a
		// number, and gives MissingNode.
		for (String key : path.split("\\.")) {
			n = step(n, key);
			if (n == null)
				return MissingNode.getInstance();
		}
		return n;
	}

	private static JsonNode step(JsonNode n, String key) {
		if (n.isArray()) {
			try {
				return n.get(Integer.parseInt(key));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return n.get(key);
	}

	private static String asText(JsonNode n) {
		// Objects and arrays read as "" rather than as JSON text; numbers and booleans give their
		// text form, so 2 gives "2".
		return n == null || !n.isValueNode() || n.isNull() ? "" : n.asText();
	}

	/**
	 * Applies one transform at path (the format is described on the class).
	 */
	public void transform(String path, JsonTransform t) {
		// An absent value becomes NullNode, so set keeps the key with a null value rather than
		// deleting it.
		JsonNode value = t.value == null ? NullNode.getInstance() : t.value;
		if (path == null || path.length() == 0) {
			if (!SET.equals(t.op))
				throw new IllegalArgumentException("cannot " + t.op + " the document root");
			node = value;
			return;
		}
		String[] keys = path.split("/");
		JsonNode parent = node;
		// Example: set at "a/b/c" on {} creates a and then a.b as objects before putting c; insert
		// or remove at that path throws.
		for (int i = 0; i < keys.length - 1; i++) {
			JsonNode next = step(parent, keys[i]);
			// Under set, a missing step or a plain value is replaced by an empty object, dropping
			// that value; any other op throws before anything has changed.
			if (next == null || !next.isContainerNode()) {
				if (!SET.equals(t.op))
					throw new IllegalArgumentException("no element at " + path);
				next = JsonNodeFactory.instance.objectNode();
				put(parent, keys[i], next, false);
			}
			parent = next;
		}
		String key = keys[keys.length - 1];
		if (SET.equals(t.op))
			put(parent, key, value, false);
		else if (INSERT.equals(t.op))
			put(parent, key, value, true);
		else if (REMOVE.equals(t.op)) {
			// The key is parsed as an index, so "-" throws NumberFormatException; removing an
			// absent object key changes nothing.
			if (parent.isArray())
				((ArrayNode) parent).remove(Integer.parseInt(key));
			else
				((ObjectNode) parent).remove(key);
		} else
			throw new IllegalArgumentException("unknown transform op " + t.op);
	}

	private static void put(JsonNode parent, String key, JsonNode value, boolean insert) {
		if (parent.isArray()) {
			ArrayNode array = (ArrayNode) parent;
			// Example on [a,b,c]: set at "1" gives [a,v,c] and insert at "1" gives [a,v,b,c]; "3",
			// "9" or "-" append v for both.
			int index = "-".equals(key) ? array.size() : Integer.parseInt(key);
			if (index >= array.size())
				array.add(value);
			else if (insert)
				array.insert(index, value);
			else
				array.set(index, value);
		} else
			((ObjectNode) parent).set(key, value);
	}

	/**
	 * One change of a live document, numbered in the document's sequence of transforms.
	 */
	public static class JsonTransform {
		public int transformId;
		/**
		 * transform reads only op and value from here; the path comes in as a separate argument.
		 */
		public String op;
		public String path;
		public JsonNode value;
	}
}
