package unnamed;

import java.util.Vector;

/**
 * Channel and associated program information
 *
 */
public final class ChannelSchedule {

    /**
     * Shared by every channel. A record matched to a program is removed from records for all
     * channels.
     */
    private static Guide loader;
    private static Vector records;
    
	public String channelId = "";

    public String date	       = null;
    public String subtitle	   = null;
    public int serviceId	   = 0;

    public String name	       = "";
    
    public String shortName	   = "";
    
    public boolean enabled           = true;

    private Vector programmes = new Vector();

    public Vector bundles = new Vector();

    // loaded/loading
    private Vector loadingKeys = new Vector();

    private int currentIndex = -1;

    public boolean dirty;

    public boolean todayLoaded;
    
    /**
     * Construct channel schedule
     */
    public ChannelSchedule() {
    }

    public static void setLoader(Guide l) {
    	loader = l;
    }
    
    public static void setRecords(Vector r) {
    	records = r;
    }
    
    /**
     * Apply new program set to this channel 
     * 
     * @param loadedKey
     */
    public final void addPrograms(Vector programs, String loadedKey) {
        int n = 0;

        if (loadedKey != null) {
            loadingKeys.addElement(loadedKey);
        }
        loadingKeys.removeElement("loading"+loadedKey);
        // The first call ever also clears the today marker, whatever loadedKey is.
        if (!todayLoaded) {
            todayLoaded = true;
            loadingKeys.removeElement("loadingTODAY");
        }

		DataManager dataManager = DataManager.getInstance();
        
        if (programs != null) {
            n = programs.size();
            programmes.ensureCapacity(n);
            for (int i = n-1; i >= 0; i--) {
                Program p = ((Program)programs.elementAt(i));
                
                // Setup circular dependency
                p.channel = this;
                
                // Assign bundles to program
                p.bundles = dataManager.getBundles(p);
                
                // Assign matching reminder model to program (if any)
                if (records != null) {
                	// Skip programs that have ended and are not loaded
					boolean skipRecords = !p.loaded && TimeUtil.getCurrentTime(true) > p.endTime;
					if (!skipRecords) {
						// Assign timed text from records to program	
						for (int j = 0; j < records.size(); j++) {
							TimedText t = (TimedText)records.elementAt(j);
							if (t.label.equals(p.title) && t.text.equals(p.channel.name)
								// Allow something like late start/early end but within 2 minutes
								&& (t.startTime >= (p.startTime - 120L)*1000L && t.endTime <= (p.endTime + 120L)*1000L)
	                		) {
								p.reminder = t;
								break;
							}
						}

						if (p.reminder != null) {
	                		// Matched record is consumed
							records.removeElement(p.reminder);
						}
					}
				}

				
				// Update schedule
                programmes.insertElementAt(p, 0);
            }
        }

        // On the first load, jumps to the program airing now.
        if (currentIndex == -1) {
            // move to current program
        	seek(TimeUtil.getCurrentTime(true));
        } else {
            currentIndex += n;
        }
    }
    
    // //////////////////
    // Program access
    // //////////////////

    public final Program getCurrent() {
        return currentIndex <= -1 ? null : ((Program)programmes.elementAt(currentIndex));
    }

    public final Program getNext() {
        return currentIndex < programmes.size() - 1 && programmes.size() > 1 ? ((Program)programmes.elementAt(currentIndex + 1)) : null;
    }

    public final Program getPrevious() {
        return currentIndex <= 0 || programmes.size() <= 1 ? null : ((Program)programmes.elementAt(currentIndex - 1));
    }

    /**
     * Try to seek to next schedule
     * 
     * @return	moved to next or null in case of error/no-more-programs
     */
    public final Program moveNext() {
        // With fewer than two programmes there is nothing to move to.
        if (currentIndex >= programmes.size() - 1 || programmes.size() <= 1) {
			return null;
		}
        
        currentIndex++;

		return getCurrent();
    }

    /**
     * Move to previous program  
     * 
     * @return previous program or null if there is none
     */
    public final Program moveBack() {
        if (currentIndex <= 0 || programmes.size() <= 1) {
			return null;
		}
        
        currentIndex--;
        
        Program current = getCurrent();
        // Near the start of the list, moving onto a program that is not loaded requests the day
        // before that program's day. An offset of -2 loads currentDay + 86400*(-3). Offsets down
        // to -7 are allowed.
        if (currentIndex <= 1 && !current.loaded) {
			long currentDay = TimeUtil.getCurrentTime(true);
        	int dayOffset   = TimeUtil.dayOffset(current.startTime, currentDay);
        	// Load the previous day only within about a week back
        	if (dayOffset > -8) {
    			String date = TimeUtil.formatDate(currentDay + 86400*(dayOffset - 1));
    			loader.loadDay(this, date);
        	}
        }

		return current;
    }

    /**
     * Seek current program that contains provided time
     * 
     * @param timestamp
     */
    public final void seek(long timestamp) {
        int items = programmes.size();
        
        for (int i = 0; i < items; i++) {
            Program p = ((Program)programmes.elementAt(i));

            if (p.startTime <= timestamp && timestamp < p.endTime) {
                currentIndex = i;
                break;
            }
        }
        // Falls back to the first program only when none was current. An existing index is kept if
        // nothing matches.
        if (currentIndex == -1 && items > 0) {
        	currentIndex = 0;  
        }
    }

    /**
     * Return first program schedule that is inside provided time
     * @param timestamp
     * @return
     */
    public final Program findAt(long timestamp) {
        int items = programmes.size();
        
        // Scans from the end, so when programs overlap the later one in the list is returned.
        for (int i = items - 1; i >= 0; i--) {
            Program program = ((Program)programmes.elementAt(i));
            if (program.startTime <= timestamp && timestamp < program.endTime) {
                return program;
            }
        }
        
        return null;
    }

    /** 
     * @return bundle that has the most channels 
     */
	public final Bundle getBundle() {
        Bundle best = null;

		for (int i = 0; i < bundles.size(); i++) {
			Bundle candidate = ((Bundle)bundles.elementAt(i));
			// The strict comparison keeps the earlier bundle on a tie. Returns null when there are
			// no bundles.
			if (best == null || (candidate.channels.size() > best.channels.size())) {
				best = candidate;
			}
		}

        if (best == null) {
            System.out.println("No bundles available for channel id: " + channelId);
        }

        return best;
	}

	public final boolean isLoading(String loadingKey) {
		// A null key reports todayLoaded. Otherwise it checks the plain (loaded) key, not the
		// "loading" marker.
		return ((loadingKey == null && todayLoaded) || (loadingKey != null && loadingKeys.contains(loadingKey)));
	}

	public final void markLoading(String loadingKey) {
		// Duplicates can pile up, and removeElement removes only the first occurrence.
		loadingKeys.addElement(loadingKey != null ? "loading"+loadingKey : "loadingTODAY"); 
	}

	public final void clearLoading(String loadingKey) {
		loadingKeys.removeElement(loadingKey != null ? "loading"+loadingKey : "loadingTODAY"); 
	}
	
	public final boolean isLoadingKey(String loadingKey) {
		return loadingKeys.contains(loadingKey != null ? "loading"+loadingKey : "loadingTODAY"); 
	}

}
