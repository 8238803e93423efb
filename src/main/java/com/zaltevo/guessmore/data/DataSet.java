package com.zaltevo.guessmore.data;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Random;

/**
 * hold a dataset of DataBasic
 */
public class DataSet implements Serializable {

	private static final long serialVersionUID = -91726255244583112L;
	
	public List<DataBasic> cDataSet;

	// getter
	public DataBasic get(int i) {
		// An index past the end gives null, but a negative index throws from List.get.
		return (i < cDataSet.size()) ? cDataSet.get(i) : null;
	}


	/**
	 * Init this instance of DataSet with a given JSON-String
	 * @param json
	 * @return new generated instance
	 */
	public static DataSet initWithJson(String json) {
		// Returns null on malformed JSON, so callers must check the result.
		DataSet ds = null;
		try {
			Gson gson = new Gson();
			ds = gson.fromJson(json, DataSet.class);
		} catch (JsonSyntaxException e) {
			// silently...
			e.printStackTrace();
		}
		return ds;
	}

	
	/**
	 * Load and return json String form assets by a given filename
	 * @param ctx Context
	 * @param fileName filename
	 * @return the json string
	 */
	public static String loadFromAssets(Context ctx, String fileName) {

		String json = null;
		AssetManager assetMgr = ctx.getAssets();
		InputStream is;
		try {
			is = assetMgr.open(fileName, AssetManager.ACCESS_BUFFER);
			
			// The whole asset is assumed to be available in one read, sized by available(). On
			// IOException the result is null.
			int size= is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
	
			// very important thing to do: use UTF-8
			json=new String(buffer, "UTF-8");
		} catch (IOException e) {
			// silently...
			e.printStackTrace();
		}

		
		return json;
	}

	
	
    /**
     * find a DataBasic by given name, ignoring case
     * @param needle
     * @return DataBasic or null
     */
	public DataBasic find(String needle) {
		for (DataBasic cp : cDataSet) {
			if (cp.getName().equalsIgnoreCase(needle)) {
				return cp;
			}
		}
		return null;
	}

    
    /**
     * Returns the first match in list order, so the result is deterministic. A delta of -1 (zero
     * value) passes only if norm is -1 or less.
     */
    public DataBasic findNextTo(DataBasic countryA, float norm) {

        // Loop including "country to hide"
        for (DataBasic cp : cDataSet) {
            
            // calculate the factor of values
            if (!cp.equals(countryA)) {
                float delta = countryA.getDelta(cp, DataBasic.SIZE);
                if (delta >= norm) {
                	
                    return cp;
                }
            }
        }
        return null;
    }

    /**
     * Same as above, but also skips names in notIn (ignoring case). A null notIn throws.
     */
    public DataBasic findNextTo(DataBasic countryA, float norm, String[] notIn) {

        // Loop including "country to hide"
        for (DataBasic cp : cDataSet) {
            
            // check for equals always
            if (!cp.equals(countryA) && !isInNotList(cp.getName(), notIn)) {
            	
                // calculate the factor of values
                float delta = countryA.getDelta(cp, DataBasic.SIZE);
                if (delta >= norm) {
                	
                    return cp;
                }
            }
        }
        return null;
    }

    

    public DataBasic findNextTo(DataBasic countryA, 
    		float min, float max, // delta range
    		List<String> bl,// blacklist
    		int T) {

    	int c = countryA.getCat();
    	DataBasic cp = null;
    	int size = cDataSet.size();
    	// start at a random position, wrapping around the list
    	int offset = new Random().nextInt(size);

    	// Runs i from offset to offset+size-1, so i % size visits every index exactly once.
    	for (int i=offset; i< size + offset;i++) {

    		cp = cDataSet.get(i % size);

			// A zero value for the requested type excludes the entry, whatever its delta.
			long dbT = cp.getValueByType(T);
			
			// leave out all 0-values,
			// also leave out wrong categories if given
			// and this, which are "equals()"
            if (dbT != 0 && !cp.equals(countryA)
            		&& cp.isLikeCategory(c)
            		&& !isInNotList(cp.getName(), bl)
            		) {
              
                // calculate the factor of values
                float delta = countryA.getDelta(cp, DataBasic.SIZE);
                // Both bounds are inclusive. The delta is always taken on SIZE, whatever T is.
                if (delta >= min && delta <= max) {
                    return cp;
                }
            }
        }
        return null;
    }
    
    
    
    /**
     * Compares names ignoring case.
     */
    private boolean isInNotList(String landA, String[] notIn) {
    	boolean isIn = false;
    	for (String in : notIn) {
    		if (in.equalsIgnoreCase(landA)) {
    			isIn  = true;
    			break;
    		}
    	}
		return isIn;
	}


	private boolean isInNotList(String landA, List<String> notIn) {
    	boolean isIn = false;
    	for (String in : notIn) {
    		if (in.equalsIgnoreCase(landA)) {
    			isIn  = true;
    			break;
    		}
    	}
		return isIn;
	}

}
