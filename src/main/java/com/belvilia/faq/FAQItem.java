/*
 * Holds a reply status and a list of entries, each with title, answer and type text.
 */
package com.belvilia.faq;

import java.util.ArrayList;

public class FAQItem {
	public String status;
	public ArrayList<Content> content;

	public class Content {
		public String title, answer, type;
	}
}
