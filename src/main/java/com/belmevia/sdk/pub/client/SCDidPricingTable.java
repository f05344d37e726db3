/*
 * Models a pricing table parsed from XML: countries contain providers, and each provider lists
 * price models and area codes. Lookups walk this tree in document order: by country name, by price
 * model name within a country, and across all countries for the providers offering a given price
 * model. Country also derives a numeric calling code from its text code and resolves a display
 * name through SCCoreFacade. The nested lists start as empty ArrayLists.
 */
package com.belmevia.sdk.pub.client;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.Xml;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.SCCountry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="DidPricingTable", strict=false)
public class SCDidPricingTable implements Serializable {

	public static final String PERIOD_MONTH = "MONTH";

	public static final String PERIOD_WEEK = "WEEK";
	
	@Root(name ="Provider", strict = false)
	public static class Provider implements Serializable{
		@Attribute(name = "Name", required = false)
		public String name;
		
		@ElementList(inline=true, entry = "PriceModel", required = false)
		public List<PriceModel> priceModels = new ArrayList<PriceModel>();

		@ElementList(inline=true, entry = "AreaCode", required = false)
		public List<Integer> areaCodes = new ArrayList<Integer>();
	}

	@Root(name ="Country", strict = false)
	public static class Country implements Serializable {
		@Attribute(name = "Name", required = false)
		public String name;

		@Attribute(name = "CountryCode", required = false)
		public String countryCode;
		
		@ElementList(inline=true, entry = "Provider", required = false)
		public List<Provider> providers = new ArrayList<Provider>();

		public Country() {
			
		}

		public Country(String name, String countryCode) {
			this.name = name;
			this.countryCode = countryCode;
		}
		
		/**
		 * Stores the numeric code as text with a leading "+", so 44 becomes "+44", which
		 * getCountryCodeInt turns back into 44.
		 */
		public Country(String name, int countryCode) {
			this.name = name;
			this.countryCode = "+" + countryCode;
		}
		
		/**
		 * Concatenates the area codes of each provider in order, keeping duplicates; a provider
		 * with a null list is skipped and no providers gives an empty list.
		 */
		public List<Integer> getAllAreaCodes() {
			final List<Integer> result = new ArrayList<Integer>();
			
			if(providers == null || providers.isEmpty()) {
				Ln.d("fc_tmp", "Country.getAllAreaCodes() - no provider found for this country: %s", this);
				return result;
			}
			
			for(Provider provider : providers) {
				Ln.d("fc_tmp", "Country.getAllAreaCodes() - provider: %s", provider.name);
				
				if(provider.areaCodes == null) {
					Ln.d("fc_tmp", "Country.getAllAreaCodes() - no area codes found for provider: %s", provider.name);
					continue;
				}

				Ln.d("fc_tmp", "Country.getAllAreaCodes() - found %d area codes for provider %s", provider.areaCodes.size(), provider.name);
				
				result.addAll(provider.areaCodes);
			}
			
			return result;
		}

		/**
		 * Strips one leading "+" and parses the rest, so "+49" gives 49; null, text that
		 * StringUtil2.isDigits rejects, or a value too large for int (the exception is caught) all
		 * give 0.
		 */
		public int getCountryCodeInt() {
			String countryCode = this.countryCode;
			try {
				if(countryCode == null)
					 return 0;
					
				if(countryCode.startsWith("+"))
					countryCode = countryCode.substring(1);
					
				if(!StringUtil2.isDigits(countryCode)) {
					Ln.w("fc_tmp", "* * * Warning: Country.getCountryCodeInt() - Invalid country code: %s", this.countryCode);
					return 0;
				}
					
				return Integer.parseInt(countryCode);									
				
			} catch(Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		/**
		 * Searches providers in list order and returns the first price model whose name matches
		 * exactly; a blank name, null providers or no match give null.
		 */
		public  PriceModel getFirstPriceModel(String name) {

			if(StringUtil2.isEmpty(name)) {
				Ln.w("fc_tmp", "* * * Warning: Country.getFirstPriceModel() - name is null");
				return null;
			}

			if(providers == null) {
				Ln.w("fc_tmp", "* * * Warning: Country.getFirstPriceModel() - no providers found");
				return null;
			}

			for(Provider p : providers) {
				if(p.priceModels == null)
					continue;

				for(PriceModel m : p.priceModels) {
					if(name.equals(m.name))
						return m;
				}
			}
			return null;
		}

		
		/**
		 * A code of 0, from a missing or unparseable country code, skips the lookup; otherwise the
		 * country SCCoreFacade finds for that code supplies the name, falling back to the stored
		 * name when none is found.
		 */
		public String getFullName(Context context) {
			final int cc = getCountryCodeInt();
			if(cc == 0)
				return this.name;
				
			final SCCountry c = SCCoreFacade.instance().getCountry(context, cc);
			return c != null ? c.getName() : this.name;
		}
		
		
		
		@Override
		public String toString() {
			return "Country{" +
					"countryCode='" + countryCode + '\'' +
					", name='" + name + '\'' +
					'}';
		}
	}

	/**
	 * Attributes absent from the XML leave the int fields at 0 and the strings null.
	 */
	@Root(name = "PriceModel", strict = false)
	public static class PriceModel implements Serializable {
		@Attribute(name = "Name", required = false)
		public String name;
		@Attribute(name = "Currency", required = false)
		public String currency;
		@Attribute(name = "PriceOrder", required = false)
		public int priceOrder;
		@Attribute(name = "PriceRenewal", required = false)
		public int priceRenewal;
		@Attribute(name = "FreePeriod", required = false)
		public int freePeriod;
		@Attribute(name = "IntervalUnitFree", required = false)
		public String intervalUnitFree;
		@Attribute(name = "IntervalUnitOrder", required = false)
		public String intervalUnitOrder;
		@Attribute(name = "IntervalUnitRenewal", required = false)
		public String intervalUnitRenewal;
		@Attribute(name = "OrderPeriod", required = false)
		public int orderPeriod;
		@Attribute(name = "RenewalPeriod", required = false)
		public int renewalPeriod;

		/**
		 * Used by SCDidInfo.getPriceModel to parse a single PriceModel element held as text.
		 */
		public static PriceModel create(String value) {
			return Xml.read(PriceModel.class, value);
		}

		@Override
		public String toString() {
			return "PriceModel{" +
					"name='" + name + '\'' +
					", currency='" + currency + '\'' +
					", priceOrder=" + priceOrder +
					", priceRenewal=" + priceRenewal +
					", freePeriod=" + freePeriod +
					", intervalUnitFree='" + intervalUnitFree + '\'' +
					", intervalUnitOrder='" + intervalUnitOrder + '\'' +
					", intervalUnitRenewal='" + intervalUnitRenewal + '\'' +
					", orderPeriod=" + orderPeriod +
					", renewalPeriod=" + renewalPeriod +
					'}';
		}
	}

	@ElementList(inline=true, entry = "Country", required = false)
	public List<Country> countries = new ArrayList<>();

	@Override
	public String toString() {
		return Xml.write(this);
	}

	public static SCDidPricingTable create(String value) {
		return Xml.read(SCDidPricingTable.class, value);
	}

	/**
	 * Case-insensitive match on the country name, returning the first hit; a blank name gives
	 * null.
	 */
	public Country getCountryByName(String name) {
		if(StringUtil2.isEmpty(name))
			return null;

		for(Country c : countries) {
			if(name.equalsIgnoreCase(c.name))
				return c;
		}
		return null;
	}

	/**
	 * Pairs a country with one of its providers as a result entry of getProvidersForPriceModel.
	 */
	public static class CountryAndProvider implements Serializable {
		public CountryAndProvider() {

		}

		public CountryAndProvider(Country country, Provider provider) {
			this.country = country;
			this.provider = provider;
		}

		public Country country;
		public Provider provider;
		
	}

	/**
	 * Returns one pair per provider that offers the named model, in document order; the break
	 * stops after the first matching model, so a provider listing the same name twice is still
	 * added once. A blank name or no countries give an empty list.
	 */
	public  List<CountryAndProvider> getProvidersForPriceModel(String priceModelName) {
		List<CountryAndProvider> result = new ArrayList<CountryAndProvider>();
		
		if(StringUtil2.isEmpty(priceModelName))
			return result;

		if(countries == null)
			return result;

		for(Country country : countries) {
			if(country.providers == null)
				continue;

			for(Provider provider : country.providers) {
				if(provider.priceModels == null)
					continue;

				for(PriceModel model : provider.priceModels) {
					if(priceModelName.equals(model.name)) {
						result.add(new CountryAndProvider(country, provider));
						break;
					} 
				}
			}
		}
		
		return result;
	}
}
