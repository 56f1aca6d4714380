/*
 * Turns a policy's packages and their quota profile buckets into the numeric values and index
 * tuples that the apply framework consumes. Each public getter returns an anonymous FormatAdaptor
 * or IndexProvider. These receive either a PackagePeer alone or a two-element Object array holding
 * a PackagePeer and a bucket-like item. Index providers turn such a pair into an {package id, item
 * id} array, while format adaptors map flags and enums to codes read from EngageSMLConfiguration.
 * Per-bucket flags are packed into one long by intArrToLong, and getPackages caches its wrapped
 * list on first call.
 */
package com.lorsaza.apps.engage.apply;

import com.lorsaza.apps.console.quota.data.QuotaBucketData;
import com.lorsaza.apps.console.quota.data.QuotaBucketDataGy;
import com.lorsaza.apps.console.quota.data.QuotaBucketDataLegacy;
import com.lorsaza.apps.console.quota.data.QuotaBucketDataPeriodical;
import com.lorsaza.apps.console.quota.data.QuotaInterfaceType;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.console.quota.data.QuotaProfileDataInternal;
import com.lorsaza.apps.console.quota.data.QuotaTarrifData;
import com.lorsaza.apps.console.quota.data.QuotaTunableArrayData;
import com.lorsaza.apps.console.quota.data.QuotaVolumeAccountingUnitsData;
import com.lorsaza.apps.engage.EngageSMLConfiguration;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.QuotaBucketInterface;
import com.lorsaza.apps.framework.newapply.FormatAdaptor;
import com.lorsaza.apps.framework.newapply.IndexProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PackageAdaptor {

	private Policy policy;
	private PackageArray packages;
	
	public PackageAdaptor(Policy policy, PackageArray packages) {
		this.policy = policy;
		this.packages = packages;
	}
	
	/**
	 * Expects {PackagePeer, bucket}. Only a non-null profile that is neither Gy nor Gx is
	 * inspected, and then the bucket must be a QuotaBucketDataLegacy or the cast throws. Volume
	 * buckets yield the profile's optimization value for that bucket id, session buckets yield the
	 * session code, and every other case yields 0.
	 */
	public FormatAdaptor getQuotaTypeFormatAdaptor() {
		return new FormatAdaptor() {
			// Read once when the adaptor is created, so later configuration changes do not reach
			// an existing adaptor.
			final int sessionCode = EngageSMLConfiguration.getSessionBucketTypeCode();
			public Object format(Object obj) {
				PackagePeer pkgPeer = (PackagePeer)((Object[])obj)[0];
				Object bucket = ((Object[])obj)[1];
				QuotaProfileData qp = pkgPeer.getPackage().getProfileData();
				if(qp != null &&  qp.getType() != QuotaInterfaceType.Gy && qp.getType() != QuotaInterfaceType.Gx) {
					QuotaBucketDataLegacy lbucket = (QuotaBucketDataLegacy)bucket;
					switch (lbucket.getBucketType()) {
						case  Volume_L3_KBytes:
							return new Long(qp.getBucketTypeOptimization(lbucket.getId()));
						case  Number_Of_Sessions:
							return new Long(sessionCode);
						default :
							break;
					}
				}
				return new Long(0);
			}
		};
	}
	
	/**
	 * The second array element must be a QuotaVolumeAccountingUnitsData; its value is returned as
	 * a Long.
	 */
	public FormatAdaptor getQuotaValueAccountUnitsFormatAdaptor() {
		return new FormatAdaptor() {			
			public Object format(Object obj) {
				QuotaVolumeAccountingUnitsData volumeAccoutnigUnits = (QuotaVolumeAccountingUnitsData)((Object[])obj)[1];
				return new Long(volumeAccoutnigUnits.getValue());
			}
		};
	}
	
	/**
	 * Builds one slot per configured bucket id, starting as the idle code, and overwrites the slot
	 * of each bucket in the profile's used mask with the active code. Bucket ids serve directly as
	 * slot indexes, so an id at or beyond the configured count throws. A package without a profile
	 * gives all slots idle.
	 */
	public FormatAdaptor getActiveBucketFormatAdaptor() {
		return new FormatAdaptor() {
			final int usedCode = EngageSMLConfiguration.getActiveBucketCode();
			public Object format(Object obj) {
				PackagePeer pkgPeer = (PackagePeer)obj;
				int[] usedArr = new int[EngageSMLConfiguration.getQuotaBucketIds().length];
				Arrays.fill(usedArr, EngageSMLConfiguration.getIdleBucketCode());
				if (pkgPeer.getPackage().getProfileData() != null) {
					QuotaBucketData[] arr = pkgPeer.getPackage().getProfileData().getAllUsedBucketsMask();
					for(int i=0; i<arr.length; i++) {									
						usedArr[arr[i].getId()] = usedCode;		
					}
				}
				return intArrToLong(usedArr);				
			}
		};
	}
	
	/**
	 * A missing profile and a default Internal profile both map to the none code. A non-default
	 * Internal profile maps by its aggregation period, where only Hourly and Daily are accepted.
	 * Gy, Gx and SceSubcriberAPI each have a fixed code, and any other profile type throws.
	 */
	public FormatAdaptor getAggPeriodTypeFormatAdaptor() {
		return new FormatAdaptor() {
			final int noneCode = EngageSMLConfiguration.getAggPeriodNoneCode();
			final int GyCode = EngageSMLConfiguration.getAggPeriodGyCode();
			final int GxCode = EngageSMLConfiguration.getAggPeriodGxCode();
			final int hourCode = EngageSMLConfiguration.getAggPeriodHourlyCode();
			final int dayCode = EngageSMLConfiguration.getAggPeriodDailyCode();
			final int oneshot = EngageSMLConfiguration.getAggPeriodOneShotCode();
			public Object format(Object obj) {
				PackagePeer pkgPeer = (PackagePeer)obj;
				QuotaProfileData profile = pkgPeer.getPackage().getProfileData();
				if (profile != null) {
					switch(profile.getType()) {
						case Internal:
							if (profile.isDefault())
								return new Long(noneCode);
							switch(((QuotaProfileDataInternal)profile).getAggregationPeriod()) {
								case Hourly:
									return new Long(hourCode);
								case Daily:
									return new Long(dayCode);
								default :
									throw new IllegalArgumentException("No matching code for period: " + ((QuotaProfileDataInternal)profile).getAggregationPeriod());
							}
						case Gy:
							return new Long(GyCode);
						case SceSubcriberAPI:
							return new Long(oneshot);	
						case Gx:
							return new Long(GxCode);
						default:
							throw new IllegalArgumentException("No matching code for profile type: "+ profile.getType());
					}
				}
				return new Long(noneCode);
			}
		};
	}
	
	/**
	 * Only Gy profiles can set slots, and all their buckets are cast to QuotaBucketDataGy. A
	 * bucket flagged to request quota on login gets the request code in the slot of its id. A null
	 * profile or any other type returns the mask with every slot at the no-request code.
	 */
	public FormatAdaptor getreqQuotaUponLoginFormatAdaptor() {
		return new FormatAdaptor() {
			final int usedCode = EngageSMLConfiguration.getReqQuotaOnLoginCode();
			public Object format(Object obj) {
				PackagePeer pkgPeer = (PackagePeer)obj;
				int[] usedArr = new int[EngageSMLConfiguration.getQuotaBucketIds().length];
				Arrays.fill(usedArr, EngageSMLConfiguration.getNoReqQuotaOnLoginCode());
				QuotaProfileData qp = pkgPeer.getPackage().getProfileData();
				if (qp != null) {
					switch(qp.getType()) {
						case Gy:
							QuotaBucketData[] tmpArr = qp.getAllBuckets();
							for(int i=0; i<tmpArr.length; i++) {
								QuotaBucketDataGy next = (QuotaBucketDataGy)tmpArr[i];
								if (next.isReqQuotaUponLogin()) {
									usedArr[next.getId()] = usedCode;
								}
							}
							return intArrToLong(usedArr);
						default :
							break;
					}
				}
				return intArrToLong(usedArr);
			}
		};
	}
	
	/**
	 * Walks from the last entry to the first, shifting left before each OR, so arr[i] lands at bit
	 * i. For example, {1,0,1} gives 1, then 10, then 101, which is 5. Values are ORed unmasked, so
	 * a code wider than one bit overlaps its neighbours. With more than 64 entries, the highest
	 * indexes are shifted out.
	 */
	private Long intArrToLong(int[] arr) {
		long bitMask = 0;
		for(int i=arr.length-1; i >= 0; i--) {
			bitMask = (bitMask << 1) | arr[i];
		}
		return new Long(bitMask);
	}
	
	
	/**
	 * Only periodical buckets carry a value here. Volume and session types both return getValue,
	 * other periodical types throw, and any non-periodical bucket yields 0.
	 */
	public FormatAdaptor getQuotaValueFormatAdaptor() {
		return new FormatAdaptor() {
			public Object format(Object obj) {
				Object bucket = ((Object[])obj)[1];
				if (bucket instanceof QuotaBucketDataPeriodical) {
					switch(((QuotaBucketDataPeriodical)bucket).getBucketType()) {
						case Volume_L3_KBytes:
							return new Long(((QuotaBucketDataPeriodical)bucket).getValue());
						case Number_Of_Sessions:
							return new Long(((QuotaBucketDataPeriodical)bucket).getValue());
						default :
							throw new IllegalArgumentException("None supported type: " + ((QuotaBucketDataPeriodical)bucket).getBucketType());
					}
				}
				return new Long(0);
			}			
		};
	}

	/**
	 * Gy buckets return their consumption time object directly rather than wrapping it in a new
	 * Long. Any other item yields 0.
	 */
	public FormatAdaptor getQuotaConsumptionTimeFormatAdaptor() {
		return new FormatAdaptor() {
			public Object format(Object obj) {
				Object bucket = ((Object[])obj)[1];
				if (bucket instanceof QuotaBucketDataGy) {
					QuotaBucketDataGy gyBucket = (QuotaBucketDataGy)bucket;		
					return gyBucket.getQuotaConsumptionTime();
				}
				return new Long(0);
			}			
		};
	}
	
	/**
	 * Returns the tunable entry's own value when the second element is a QuotaTunableArrayData;
	 * otherwise it returns 0.
	 */
	public FormatAdaptor getQuotaTunableArrayFormatAdaptor() {
		return new FormatAdaptor() {
			public Object format(Object obj) {
				Object data = ((Object[])obj)[1];
				if (data instanceof QuotaTunableArrayData) {					
					QuotaTunableArrayData arrayData = (QuotaTunableArrayData)data;
					return arrayData.getMyValue();
				}
				return new Long(0);
			}			
		};
	}


	/**
	 * Same pattern as the consumption time adaptor, but for the Gy holding time.
	 */
	public FormatAdaptor getQuotaHoldingTimeFormatAdaptor() {
		return new FormatAdaptor() {
			public Object format(Object obj) {
				Object bucket = ((Object[])obj)[1];
				if (bucket instanceof QuotaBucketDataGy) {
					QuotaBucketDataGy gyBucket = (QuotaBucketDataGy)bucket;		
					return gyBucket.getQuotaHoldingTime();
				}
				return new Long(0);
			}			
		};
	}
	
	/**
	 * Same pattern again, returning the Gy validity time or 0.
	 */
	public FormatAdaptor getQuotaValidityTimeFormatAdaptor() {
		return new FormatAdaptor() {
			public Object format(Object obj) {
				Object bucket = ((Object[])obj)[1];
				if (bucket instanceof QuotaBucketDataGy) {
					QuotaBucketDataGy gyBucket = (QuotaBucketDataGy)bucket;		
					return gyBucket.getQuotaValidityTime();
				}
				return new Long(0);
			}			
		};
	}
	
	/**
	 * Codes are re-read from configuration on every call rather than once per adaptor. Non-Gy
	 * buckets and INVALID both give the none code, and an unlisted final unit action throws.
	 */
	public FormatAdaptor getQuotaFinalUnitActionFormatAdaptor() {
		return new FormatAdaptor() {
			public Object format(Object obj) {
				Object bucket = ((Object[])obj)[1];
				long noneCode = EngageSMLConfiguration.getnFinalUntiActionNoneValidCode();
				long grantCode = EngageSMLConfiguration.getFinalUntiActionGrantCode();
				long termianteCode = EngageSMLConfiguration.getFinalUntiActionTerminateCode();
				long postBreach = EngageSMLConfiguration.getFinalUntiActionPostBreahCode();
				if (bucket instanceof QuotaBucketDataGy) {
					QuotaBucketDataGy gyBucket = (QuotaBucketDataGy)bucket;		
					switch(gyBucket.getFinalUnitAction()) {
						case INVALID:
							return new Long(noneCode);
						case TERMINAE:
							return new Long(termianteCode);
						case GRANT:
							return new Long(grantCode);
						case DEFAULT_POST_BREACH_CONFIGURATION:
							return new Long(postBreach);
						default :
							throw new IllegalArgumentException("gy bucket final unit: "+ gyBucket.getFinalUnitAction());
					}
				}
				return new Long(noneCode);
			}			
		};
	}
	
	
	/**
	 * The second element must be a QuotaTarrifData, or the cast throws.
	 */
	public FormatAdaptor getQuotaTariffFormatAdaptor() {
		return new FormatAdaptor() {
			public Object format(Object obj) {
				
				QuotaTarrifData tariff = (QuotaTarrifData)((Object[])obj)[1];
				return new Long(tariff.getValue());
			}
			
		};
	}
	
	/**
	 * Produces a {package id, bucket id} pair, so the same bucket id under two packages yields
	 * distinct indexes.
	 */
	public IndexProvider getBucketsIndexProvider() {
		return new IndexProvider() {			
			public Object getIndex(Object nestedBucket) {
				Object[] pkgBucket = (Object[])nestedBucket;
				PackagePeer pkg = (PackagePeer)pkgBucket[0];
				QuotaBucketInterface bucket = (QuotaBucketInterface)pkgBucket[1];
				return new int[] {pkg.getId(), bucket.getId()};
			}			
		};
	}
	
	/**
	 * Uses the tunable entry's own index rather than an id as the second coordinate.
	 */
	public IndexProvider getTunableArrayIndexProvider() {
		return new IndexProvider() {			
			public Object getIndex(Object nestedBucket) {
				Object[] pkgBucket = (Object[])nestedBucket;
				PackagePeer pkg = (PackagePeer)pkgBucket[0];
				QuotaTunableArrayData bucket = (QuotaTunableArrayData)pkgBucket[1];
				return new int[] {pkg.getId(), bucket.getMyIdx()};
			}			
		};
	}
	
	public IndexProvider getTarrifIndexProvider() {
		return new IndexProvider() {
			public Object getIndex(Object obbj) {
				Object[] arr = (Object[])obbj;
				PackagePeer pkg = (PackagePeer)arr[0];
				QuotaTarrifData data = (QuotaTarrifData)arr[1];
				return new int[] {pkg.getId(), data.getId()};
			}
		};
	}
	
	/**
	 * Pairs the package id with the accounting-units entry's index.
	 */
	public IndexProvider getAccountUnitsIndexProvider() {
		return new IndexProvider() {
			public Object getIndex(Object obj) {
				Object[] arr = (Object[])obj;
				PackagePeer pkg = (PackagePeer)arr[0];
				QuotaVolumeAccountingUnitsData data = (QuotaVolumeAccountingUnitsData)arr[1];
				return new int[] {pkg.getId(), data.getIdx()};
			}
		};
	}
	
	/**
	 * Filled lazily by getPackages and never rebuilt, so every caller shares one list reflecting
	 * the PackageArray as it was on the first call.
	 */
	private List<PackagePeer> pkgList = null;
	public List<PackagePeer> getPackages() {
		if (pkgList != null)
			return pkgList;
		PackageArray pkgArray = packages;
		// Pre-sized to the array's reported size, with one PackagePeer per package in iteration
		// order.
		pkgList = new ArrayList<PackagePeer>(pkgArray.getSize());
		Iterator<Package> iter = pkgArray.iterator();
		while (iter.hasNext()) {
			Package next = iter.next();
			pkgList.add(new PackagePeer(next));
		}
		return pkgList;
	}
	
	/**
	 * Makes a table of maxPackages-1 slots in which every unconfigured slot points to the default
	 * package index and each configured package points to itself. For example, with maxPackages 5,
	 * default 0 and packages 0 and 2, the result is {0,0,2,0}. A package index at or beyond the
	 * slot count throws.
	 */
	public int[] getPkgIndexMapping() {
		int[] pkgIndexMap = new int[EngageSMLConfiguration.getMaxPackages()-1];
		PackageArray pkgArray = packages;
		Arrays.fill(pkgIndexMap, pkgArray.getDefaultPackageIndex());
		Iterator iter = pkgArray.iterator();
		while (iter.hasNext()) {
			Package pkg = (Package)iter.next();
			int index = pkg.getPackageIndex();
			pkgIndexMap[index] = index;
		}
		return pkgIndexMap;
	}
	
	/**
	 * Accepts only direction 1 or 2. The peer-to-index map is fetched once when the adaptor is
	 * built.
	 */
	public FormatAdaptor getPrimaryBWCsIdxFormatAdaptor(final BWCSetAdaptor bwcAdaptor, final int direction) {
		if (direction != 2 && direction != 1) {
			throw new IllegalArgumentException("BWC direction must be either up or down.");
		}
		final Map bwcPeerToIndex = bwcAdaptor.getBWControllersMap();
		return new FormatAdaptor() {
			public Object format(Object obj) {
				try {
					// Builds the package's primary peer for this direction and looks it up in the
					// map, so the result is null when no equal key exists.
					BWCPeer peer = bwcAdaptor.createPrimaryBWCPeer(((PackagePeer)obj).getPackage(), direction);
					return bwcPeerToIndex.get(peer);
				} catch (ApplyException e) {
					//this exception thrown by the BWC peer only.
					throw new RuntimeException(e);
				}
			}
		};
	}
	
}
