package tdi.text;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implementación de la codificación Soundex (variantes inglesa y española)
 * y búsqueda aproximada de nombres completos sobre una lista de nombres.<br>
 * <br>
 * Each letter is mapped to a code; letters without a code are skipped and
 * consecutive letters with the same code produce a single digit. The key is
 * padded with '0' up to the configured length.<br>
 * <br>
 * English assignments:<br>
 * <br>
 * 1) B, F, P, V -> 1<br>
 * 2) C, G, J, K, Q, S, X, Z -> 2<br>
 * 3) D, T -> 3<br>
 * 4) L -> 4<br>
 * 5) M, N -> 5<br>
 * 6) R -> 6<br>
 * <br>
 * Spanish assignments:<br>
 * <br>
 * 1) B, V -> 1<br>
 * 2) G, J, X -> 2<br>
 * 3) C, K, Q -> 3<br>
 * 4) P -> 4<br>
 * 5) D -> 5<br>
 * 6) R -> 6<br>
 * 7) L -> 7<br>
 * 8) M, N -> 8<br>
 * 9) F -> 9<br>
 * 10) S, Z -> 0<br>
 * 11) T -> A<br>
 */
public class TdiSoundex
{

	/**
	 * Spanish soundex algorithm
	 */
	static public final int SPANISH_SOUNDEX = 1;
	
	/**
	 * English soundex algorithm
	 */
	static public final int ENGLISH_SOUNDEX = 0;
	
	// Weights used to calculate the matching evaluation
	
	/**
	 * Weight used to calculate the matching evaluation
	 */
	public final double UNMATCH_WEIGHT = -3.0;
	
	/**
	 * Weight used to calculate the matching evaluation
	 */
	public final double EXACT_WEIGHT = 2.0;
	
	/**
	 * Weight used to calculate the matching evaluation
	 */
	public final double SOUNDEX_WEIGHT = 1.5;
	
	/**
	 * Weight used to calculate the matching evaluation
	 */
	public final double INITIALS_WEIGHT = 0.5;
	
	/**
	 * Weight used to calculate the matching evaluation
	 */
	public final double ORDER_WEIGHT = 0.75;
	
	/**
	 * Set once in the constructor; generateKey and getCode read them on every call.
	 */
	private boolean full;
	private int length;
	private int language;
	
	/**
	 * Creates a new soundex object
	 * @param full indicates whether the first letter is also coded as a digit instead of being kept as a letter
	 * @param length the number of characters of the resulting code
	 * @param language TdiSoundex.SPANISH_SOUNDEX or TdiSoundex.ENGLISH_SOUNDEX (any other value means SPANISH_SOUNDEX)
	 */
	public TdiSoundex(boolean full, int length, int language) {
		super();
		this.full = full;
		this.length = length;
		
		// Any language value other than the two constants falls back to Spanish, so getCode and
		// plain only ever see 0 or 1.
		if ((language!=SPANISH_SOUNDEX)&&(language!=ENGLISH_SOUNDEX)) {
			language = SPANISH_SOUNDEX;
		}
		this.language = language;
	}
	
	/**
	 * Creates a new soundex object defaulting to SPANISH_SOUNDEX, keeping the first
	 * letter of the word and returning a 4-character code
	 */
	public TdiSoundex() {
		this(false, 4, SPANISH_SOUNDEX);
	}
	
	/**
	 * Returns a string describing this object in terms of the
	 * paramenters employed for construction
	 */
	public String toString() {
		// The language is not part of this text, so an English and a Spanish coder with the same
		// settings print alike.
		return "Soundex_"+full+"_"+length;
	}
	
	/**
	 * Computes the code for a word using this object's settings
	 * (English|Spanish soundex, code length, full coding)
	 * @param word the word to be coded
	 * @return the code, or an empty string if the word is empty or the length is not positive
	 */
	public String generateKey(String word) {
		
		// A zero or negative length makes every key "", so all soundex comparisons in
		// calculateMatching then succeed.
		if (length<=0) return "";
		if (word==null||word.length()==0) {
			return "";
		}
		
		// The Spanish simplification applies to the whole word, the first letter too
		word = plain(word);
		char[] chars = word.toCharArray();
		StringBuffer b = new StringBuffer(length);
		int i;
		char code, digit;
		
		// Unless full, the first character is kept as an uppercase letter
		if (full) {
			// '*' is the "no code" marker, so in full mode the first letter is coded and never
			// treated as a repeat.
			digit = '*';
			i = 0;
		}
		else {
			i = 1;
			b.append(Character.toUpperCase(chars[0]));
			// Seeding with the first letter's code drops a following letter with the same code.
			// English "Pfister": P is kept, f (1, like P) is skipped, giving "P236".
			digit = getCode(chars[0]);
		}
		
		// Build code rest of positions
		// Stops as soon as the key is full, so long words cost no more than the key length.
		while (i<chars.length&&b.length()<length) {
			code = getCode(chars[i]);
			// Uncoded letters still reset digit, so a code repeated across a vowel is written
			// again. Spanish "Bob": B, o resets, b gives '1', so the key is "B100".
			if (code!='*'&&code!=digit) {
				b.append(code);
			}
			digit = code;
			i++;
		}
		
		// Fill remaining positions
		while (b.length()<length) {
			// Worked number, Spanish defaults: "Garcia" is plain "garzia", which gives G, r=6, z=0,
			// so "G60" is padded to "G600".
			b.append('0');
		}
		
		return b.toString();
	}
	
	/**
	 * Structure used to give information about matching between
	 * a person name and a list of names
	 */
	public class NameMatching implements Comparator {
		
		/**
		 * Full name used as search query for matching
		 */
		public String source = "";
		
		/**
		 * Full name given as result coming from matching process
		 */
		public String target = "";
		
		/**
		 * Number of components of source name
		 */
		public int sourceTokenCount = 0;
		
		/**
		 * Number of components of target name
		 */
		public int targetTokenCount = 0;
		
		/**
		 * Number of exact intersection between source and target names
		 */
		public int exactCount = 0;
		
		/**
		 * Number of soundex intersection between source and target names
		 */
		public int soundexCount = 0;
		
		/**
		 * Number of initial letters intersection between source and target names
		 */
		public int initialsCount = 0;
		
		/**
		 * 1 if some component of target name has no soundex match on source name, 0 otherwise
		 */
		public int unmatchCount = 0;
		
		/**
		 * Number of components of source name found on target name are or-
		 * dered the same as they exist on source name
		 */
		public int orderCount = 0;
		
		/**
		 * Position of the target name in the table of candidates
		 */
		public int index = -1;
		
		/**
		 * Amount quantifying the value of this matching with respect
		 * to other matchings
		 */
		public double evaluation = 0.0;

		/**
		 * returns a string description of this object
		 */
		public String toString() {
			StringBuffer b=new StringBuffer();
			b.append(source);
			b.append("=");
			b.append(target);
			b.append("? exact matchings:");
			b.append(exactCount);
			b.append(" soundex matchings:");
			b.append(soundexCount);
			b.append(" initials matchings:");
			b.append(initialsCount);
			b.append(" unmatchings:");
			b.append(unmatchCount);
			b.append(" orders:");
			b.append(orderCount);
			b.append(" evaluation:");
			b.append(evaluation);
			return b.toString();
		}
		
		/**
		 * Implements comparator to sort by descending evaluation
		 */
		public int compare(Object o1, Object o2) {
			NameMatching n1, n2;
			n1=(NameMatching)o1;
			n2=(NameMatching)o2;
			// Higher evaluation sorts first.
			return Double.compare(n2.evaluation, n1.evaluation);
		}
		
		// Compute evaluation amount from weights and counters
		
		private void evaluate() {
			// With no target tokens every quotient is 0.0/0.0, so evaluation is NaN and the
			// candidate is dropped by the "> 0" test.
			evaluation+=UNMATCH_WEIGHT*(double)unmatchCount/(double)targetTokenCount;
			evaluation+=EXACT_WEIGHT*(double)exactCount/(double)targetTokenCount;
			evaluation+=SOUNDEX_WEIGHT*(double)soundexCount/(double)targetTokenCount;
			evaluation+=INITIALS_WEIGHT*(double)initialsCount/(double)targetTokenCount;
			// Worked number: "juan garcia" against "juan garcia lopez" gives 2.0*2/3 + 1.5*2/3 +
			// 0.75*1 = 3.083. Values are added with +=, so this must run only once per instance.
			evaluation+=ORDER_WEIGHT*(double)orderCount;
		}
		
	}
	
	/**
	 * Interfaz for sources of names which can be used to be matched
	 */
	public interface NamesTable {
		
		/**
		 * Returns the item of a list at a specified index
		 * @param i zero-based list index
		 * @return a String instance
		 */
		public String elementAt(int i);
		
		/**
		 * Returns the number of items of the list
		 * @return an integer
		 */
		public int size();
		
	}
	
	/**
	 * <p>Makes soundex search on a string array</p>
	 * @param names the table used to be searched
	 * @param name the name used as a search query
	 * @param delimiters characters to be used as delimiters of single names
	 * @param maxResults the maximun number of results to be retrieved
	 * @return an array of NameMatching items with positive evaluation, best first,
	 * holding at most maxResults items
	 */
	public NameMatching[] findFullNames(String[] names, String name, String delimiters, int maxResults) {
		
		// Wrap array on names table
		
		class StringNamesTable implements NamesTable {
			
			private String[] names;
			
			/**
			 * Wraps a NamesTable instance around a String array
			 * @param names an array of String instances
			 */
			public StringNamesTable(String[] names) {
				super();
				this.names=names;
			}

			public String elementAt(int i) {
				return names[i];
			}

			public int size() {
				return names.length;
			}
			
		}
		
		return findFullNames(new StringNamesTable(names), name, delimiters, maxResults);
    }
	
	/**
	 * <p>makes soundex search on a source of names implementing the NamesTable interface</p>
	 * @param names an specified source of names to make the search on it
	 * @param name the name used as a search query
	 * @param delimiters characters to be used as delimiters of single names
	 * @param maxResults the maximun number of results to be retrieved
	 * @return an array of NameMatching items with positive evaluation, best first,
	 * holding at most maxResults items
	 */
    public NameMatching[] findFullNames(NamesTable names, String name, String delimiters, int maxResults) {

		String[] nameTokens, listTokens;
        NameMatching nm;
        Vector matches=new Vector();
        int len, i;
        
        if (delimiters==null) {
        	// Default separators: space , ; . - / + and backslash.
        	delimiters=" ,;.-/+\\";
        }
        
        nameTokens=tokenize(name, delimiters);
         
        len=names.size();
		for(i=0;i<len;i++) {
			// The table is read twice for each index (here and for target), so a NamesTable should
			// return the same value both times.
			listTokens=tokenize(names.elementAt(i),delimiters);
			nm=calculateMatching(nameTokens,listTokens);
			
			nm.source = name;
			nm.target = names.elementAt(i);
			nm.index = i;
			
			nm.evaluate();
			
			if(nm.evaluation>0) {
				matches.addElement(nm);
			}
		}
		
		// This instance serves only as the comparator. Being an inner class, it needs this
		// enclosing object.
		Collections.sort(matches, new NameMatching());
		if(matches.size()>maxResults) {
			len=maxResults;
		}
		else {
			len=matches.size();
		}
		// A negative maxResults makes this array size negative and throws
		// NegativeArraySizeException.
		NameMatching [] result=new NameMatching[len];
		for(i=0;i<result.length;i++) {
			result[i]=(NameMatching)matches.elementAt(i);
		}    
        
		return(result);
    }
    
    // Counts exact, soundex, initials, unmatched and ordered matchings
    // between source and target name components
    
    private NameMatching calculateMatching(String[] source, String[] target) {
		int i,j;
		NameMatching m=new NameMatching();
		String s,t,s_key,t_key;
		boolean found;
		
		m.sourceTokenCount=source.length;
		m.targetTokenCount=target.length;
		
		// Calculate exact matchings
		for(i=0;i<source.length;i++) {
			// Each loop breaks at the first hit, so every counter is at most source.length.
			s=new String(source[i]);
			s=s.toLowerCase();
			for(j=0;j<target.length;j++) {
				t=new String(target[j]);
				t=t.toLowerCase();
				if(s.equalsIgnoreCase(t)) {
					m.exactCount++;
					break;
				}
			}
		}
		
		// Calculate matchings according to the soundex keys
		// of the components
		for(i=0;i<source.length;i++) {
			s=new String(source[i]);
			s=s.toLowerCase();
			// A source token matches any target token whose key is equal, whatever the spelling.
			s_key=generateKey(s);
			for(j=0;j<target.length;j++) {
				t=new String(target[j]);
				t=t.toLowerCase();
				if(s_key.equals(generateKey(t))) {
					m.soundexCount++;
					break;
				}
			}
		}
		
		// Calculate wrong spelling matchings according to
		// presence of initials and other components
		for(i=0;i<source.length;i++) {
			s=new String(source[i]);
			s=s.toLowerCase();
			for(j=0;j<target.length;j++) {
				t=new String(target[j]);
				t=t.toLowerCase();
				// A one-letter token counts as an initial of any token that starts with the same
				// letter, in either direction.
				if(s.length()==1&&t.length()>0&&t.charAt(0)==s.charAt(0)) {
					m.initialsCount++;
					break;
				}
				if(t.length()==1&&s.length()>0&&s.charAt(0)==t.charAt(0)) {
					m.initialsCount++;
					break;
				}
			}
		}
		
		// Detect words used on target name but not on
		// source name (stops at the first one)
		if(source.length>=target.length) {
			for(j=0;j<target.length;j++) {
				t=new String(target[j]);
				t=t.toLowerCase();
				t_key=generateKey(t);
				found=false;
				for(i=0;i<source.length;i++) {
					s=new String(source[i]);
					s=s.toLowerCase();
					if(generateKey(s).equals(t_key)) {
						found = true;						
						break;
					}
				}
				if(!found) {
					m.unmatchCount++;
					break;
				}
			}
		}
		
		// Calculate matchings ordered the same on source and
		// target names
		for(i=0;i<source.length-1;i++) {
			s=new String(source[i]);
			s=s.toLowerCase();
			s_key=generateKey(s);
			s=new String(source[i+1]);
			s=s.toLowerCase();
			s_key+=generateKey(s);
			for(j=0;j<target.length-1;j++) {
				t = new String(target[j]);
				t = t.toLowerCase();
				t_key=new String(target[j+1]);
				t_key=t_key.toLowerCase();
				// All keys have the same fixed length, so equal concatenations mean both keys of
				// the pair are equal.
				if(s_key.equals(generateKey(t)+generateKey(t_key))) {
					m.orderCount++;
					break;
				}
			}
		}		
		
		return m;
	}
    
	// Tokenize a string into its connecting components
	// given a list of delimiters characters
	
    private String [] tokenize(String name, String delimiters) {
		StringTokenizer st;
		String res[];
		int len = 0;
		
		// The first pass only counts tokens to size the array. A name with only delimiters yields
		// an empty array.
		st = new StringTokenizer(name, delimiters);
		while (st.hasMoreTokens()) {
			st.nextToken();
			len++;
		}
		res = new String[len];
		
		st = new StringTokenizer(name, delimiters);
		len = 0;
		while (st.hasMoreTokens()) {
			res[len] = st.nextToken();
			len++;
		}
		
		return res;
    }
    
    private char getCode(char c) {
		
		// '*' means "no code": vowels, h, w, y, digits and any other character.
		if (language==ENGLISH_SOUNDEX) {
			switch(Character.toLowerCase(c)) {
			case 'b':
			case 'f':
			case 'p':
			case 'v':
				return '1';
			case 'c':
			case 'g':
			case 'j':
			case 'k':
			case 'q':
			case 's':
			case 'x':
			case 'z':
				return '2';
			case 'd':
			case 't':
				return '3';
			case 'l':
				return '4';
			case 'm':
			case 'n':
				return '5';
			case 'r':
				return '6';
			default:
				return '*';
			}
		}
		else if (language==SPANISH_SOUNDEX) {
			switch(Character.toLowerCase(c)) {
			case 'b':
			case 'v':
				return '1';
			case 'g':
			case 'j':
			case 'x':
				return '2';
			case 'c':
			case 'k':
			case 'q':
				return '3';
			case 'p':
				return '4';
			case 'd':
				return '5';
			case 'r':
				return '6';
			case 'l':
				return '7';
			case 'm':
			case 'n':
				return '8';
			case 'f':
				return '9';
			case 's':
			case 'z':
				return '0';
			case 't':
				// T gets the letter 'A' because 0 to 9 are already taken, so every code stays one
				// character.
				return 'A';
			default:
				return '*';
			}
		}
		
		return '*';
	}
	
    
    /**
	 * For Spanish, lowercases the word, removes accents and simplifies
	 * ch, ll, qu, rr, ce and ci; for English returns the word unchanged
	 * @param word the word to be simplified
	 * @return the simplified word
	 */
	public String plain(String word) {
		
		String t;
		int len, i;
		char c;
		StringBuffer buffer;
		
		if (language==ENGLISH_SOUNDEX) {
			return word;
		}
		else if (language==SPANISH_SOUNDEX) {
			
			// Pass all characters to lower case
			
			t = word.toLowerCase();
			len = t.length();
			buffer = new StringBuffer();
			for (i=0;i<len;i++) {
				c = t.charAt(i);
				switch(c) {
				case 'á' : 
				case 'Á' : 
					buffer.append('a');
					break;
				case 'é' : 
				case 'É' : 
					buffer.append('e');
					break;
				case 'í' : 
				case 'Í' : 
					buffer.append('i');
					break;
				case 'ó' : 
				case 'Ó' : 
					buffer.append('o');
					break;
				case 'ú' : 
				case 'Ú' : 
					buffer.append('u');
					break;
				case 'ñ' : 
				case 'Ñ' : 
					buffer.append('n');
					break;
				default : 
					buffer.append(c);
				}
			}
			t = buffer.toString();
			// The order matters: "ch" becomes "c" before the ce/ci step, so "chema" becomes "cema"
			// and then "zema".
			if (t.indexOf("ch")>=0) {
				t = StringUtil.replace(t, "ch", "c");
			}
			if (t.indexOf("ll")>=0) {
				t = StringUtil.replace(t, "ll", "l");
			}
			if (t.indexOf("qu")>=0) {
				t = StringUtil.replace(t, "qu", "q");
			}
			if (t.indexOf("rr")>=0) {
				t = StringUtil.replace(t, "rr", "r");
			}
			if (t.indexOf("ce")>=0) {
				t = StringUtil.replace(t, "ce", "ze");
			}
			if (t.indexOf("ci")>=0) {
				t = StringUtil.replace(t, "ci", "zi");
			}
			
			return t;
		}
		
		return word;
	}
	
	/**
	 * For testing purposes: loads names from tid.txt and searches
	 * the names typed on the standard input
	 */
	public static void main(String[] args) {
		
		TdiSoundex soundex;		
		TdiSoundex.NameMatching [] result;
		String s;
		String [] names;
		
		try {
			Vector v = new Vector();
			System.out.print("Cargando fichero de nombres tid.txt...");
			System.out.flush();
			// The file is read from the working directory, one name per line, trimmed.
			BufferedReader reader = new BufferedReader(new FileReader("tid.txt"));
			s = reader.readLine();
			while (s!=null) {
				s=s.trim();
				v.addElement(s);
				s = reader.readLine();
			}
			reader.close();
			names = new String[v.size()];
			for (int i=0; i<names.length; i++) {
				names[i] = (String) v.elementAt(i);
			}
			System.out.println("OK");
			
			soundex = new TdiSoundex();
			
			BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
			for (;;) {
				System.out.print("Introduzca un nombre a buscar (<RC> para terminar):");
				System.out.flush();
				String word = r.readLine();
				// An empty line or end of input ends the loop.
				if (word==null||word.length()==0) return;
				
				result = soundex.findFullNames(names, word, null, 10);
				
				for(int i=0;i<result.length;i++) {
					System.out.println(result[i]);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
