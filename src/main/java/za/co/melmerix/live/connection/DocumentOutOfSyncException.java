/*
 * A checked exception that carries a document id and a last id. Its message is built from both
 * values at construction.
 */
package za.co.melmerix.live.connection;

class DocumentOutOfSyncException extends Exception {
	private static final long serialVersionUID = -8373224001372469514L;
	/** @see #getDocId() */
	String docId;
	/** @see #getLastId() */
	int lastId;

	public DocumentOutOfSyncException(String docId, int lastId) {
		super("Doc "+docId+" out of Sync!! lastId: "+lastId);
		this.docId = docId;
		this.lastId = lastId;
	}

	/** @see #docId */
	public String getDocId() {return docId;}
	/**
	 * Setters change only the fields. The message keeps the values it was built with in the
	 * constructor.
	 */
	public void setDocId(String docId) {this.docId = docId;}

	/** @see #lastId */
	public int getLastId() {return lastId;}
	public void setLastId(int lastId) {this.lastId = lastId;}
}
