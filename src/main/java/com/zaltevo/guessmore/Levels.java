/*
 * Stores three fixed tables of level definitions and picks one entry for a level index and a
 * category. Each table holds eleven entries, and they differ only in the second argument of the
 * fourth to sixth entries: 2 in the general table, 1 in the buildings and no-category tables.
 * getLevelDef chooses the table from the category. It clamps indices past the end to the last
 * entry, otherwise searches with doIndicesMatch, and writes the category onto the entry it
 * returns.
 */
package com.zaltevo.guessmore;

public class Levels {
	
	//categories
	public static String COUNTRIES = "country"; 
	public static String BUILDINGS = "building";
	
	public static String COUNTRIESJSON = "countrylist.json"; 
	public static String BUILDINGSJSON = "buildinglist.json"; 
	
	private static final LevelDef[] AvailableLevelsBuildings = new LevelDef[] {
			new LevelDef( 1,1, 1.5f, 10.0f, 0, 3,1 ),
			new LevelDef( 2,1, 1.2f, 5.0f, 0, 4,1),
			new LevelDef( 3,1, 1.0f, 2.0f, 0, 5,1,1),		
			
			new LevelDef( 4,1,	2.5f,10.0f,  0, 5,1),
			new LevelDef( 5,1,	2.5f, 8.0f,  0,10,1),
			new LevelDef( 6,1,	2.5f, 5.0f,  0,10,1),

			new LevelDef( 7,2, 2.0f,  5.0f,  0,  10,1,1),
			new LevelDef( 8,2,  1.7f,  4.0f,  0,  10,1),
			new LevelDef( 9,2, 1.5f, 3.0f, 0,  10,1),
			
			new LevelDef(10,2, 1.2f,  2.0f, 0,  25,1,1),
			new LevelDef(11,2,  1.1f,  2.0f, 0,  25,1,1)
	};

	
	private static final LevelDef[] AvailableLevels = new LevelDef[] {
			new LevelDef( 1,1, 1.5f, 10.0f, 0, 3,1 ),
			new LevelDef( 2,1, 1.2f, 5.0f, 0, 4,1),
			new LevelDef( 3,1, 1.0f, 2.0f, 0, 5,1,1),		
			
			new LevelDef( 4,2,  2.5f,10.0f, 0,  5,1),
			new LevelDef( 5,2,  2.5f, 8.0f, 0,  10,1),
			new LevelDef( 6,2,  2.5f, 5.0f, 0,  10,1),

			new LevelDef( 7,2, 2.0f,  5.0f,  0,  10,1,1),
			new LevelDef( 8,2,  1.7f,  4.0f,  0,  10,1),
			new LevelDef( 9,2, 1.5f, 3.0f, 0,  10,1),
			
			new LevelDef(10,2, 1.2f,  2.0f, 0,  25,1,1),
			new LevelDef(11,2,  1.1f,  2.0f, 0,  25,1,1)
	};
	
	
	

	private static final LevelDef[] AvailableLevelsNoCat = new LevelDef[] {
			new LevelDef( 1,1, 1.5f, 10.0f, 0, 3,1 ),
			new LevelDef( 2,1, 1.2f, 5.0f, 0, 4,1),
			new LevelDef( 3,1, 1.0f, 2.0f, 0, 5,1,1),		
			
			new LevelDef( 4,1, 2.5f,10.0f,  0, 5,1),
			new LevelDef( 5,1,  2.5f, 8.0f,  0, 10,1),
			new LevelDef( 6,1,  2.5f, 5.0f,  0, 10,1),

			new LevelDef( 7,2, 2.0f, 5.0f,  0,  10,1,1),
			new LevelDef( 8,2,  1.7f,  4.0f,  0,  10,1),
			new LevelDef( 9,2, 1.5f, 3.0f, 0,  10,1),
			
			new LevelDef(10,2, 1.2f,  2.0f, 0,  25,1,1),
			new LevelDef(11,2,   1.1f, 2.0f, 0,  25,1,1)
	};
	

	
	// find approptiate level def... 
	public static LevelDef getLevelDef(int pLevelIndex, String category)
	{
		LevelDef curLevelDef = null;
		if(category == null)
		{
			// without a category always use the fourth level
			curLevelDef = AvailableLevelsNoCat[3];
		}
		else
		{
			LevelDef[] availableLevels = AvailableLevels;
			if(category.equals(BUILDINGS))
			{
				availableLevels = AvailableLevelsBuildings;
			}
			
			// With eleven entries, an index of 11 or more skips the search and takes the last
			// entry; for example, 20 yields the entry whose first argument is 11.
			int nrLevels = availableLevels.length;

			
			// if level exists < nrLevel 
			// otherwise return last
			if ( pLevelIndex < nrLevels) { 
				
				// The first entry whose doIndicesMatch accepts the index is used; if none matches,
				// null is returned and no category is set.
				for (LevelDef def : availableLevels) {
		                if (def.doIndicesMatch(pLevelIndex)) {
		                    curLevelDef = def;
		                    break;
		                }
		        }
			}
			else
			{
				curLevelDef =  availableLevels[availableLevels.length-1];
			}
			if(curLevelDef != null)
			{
				// The returned object is the array element itself, not a copy, so this category
				// stays on it for every later caller that gets the same entry.
				curLevelDef.setCategoryName(category);
			}
		}
		return curLevelDef;

	}

}
