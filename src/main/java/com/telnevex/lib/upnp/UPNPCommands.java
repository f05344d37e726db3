/*
 * Wraps the WANIPConnection:1 actions of a UPnP gateway: reading the external address, adding and
 * deleting port mappings, counting them, and reading one by index. Each method builds its
 * arguments with dev.newParameter, sends the action through dev.simpleUPnPcommand and inspects the
 * returned Document. A null Document, or, in every method except getExternalIPAddress, an
 * errorCode element in the reply counts as failure. Failure is reported as false, -1 or null
 * depending on the method.
 */
package com.telnevex.lib.upnp;

import com.telnevex.lib.upnp.util.DOMUtil;
import com.telnevex.logger.SipLogger;
import com.belmevia.lib.xml.XmlExtra;

import java.util.LinkedList;
import java.util.TreeMap;

import org.w3c.dom.Document;

public class UPNPCommands {
    
    public static String getExternalIPAddress( final UPNPDevice dev ) {
        final String actionName = "GetExternalIPAddress";
        
        // No arguments are sent. The reply is not checked for errorCode, so only a null document
        // gives null.
        final Document d = dev.simpleUPnPcommand( "urn:schemas-upnp-org:service:WANIPConnection:1", actionName, null );

        SipLogger.debug("UPNPCommands.getExtrenalAddress():\n" + XmlExtra.docToString(d));
        
        if ( d != null )
            return DOMUtil.getTextByTagName( d.getDocumentElement(), "NewExternalIPAddress" );
        else
            return null;
    }
    
    public static boolean addPortMapping( final UPNPDevice dev, final int extPort, final int inPort, final String inClient, final String desc, final String proto ) {
        SipLogger.debug("addPortMapping : " + extPort + " / " + inPort + " / " + inClient );
        final String actionName = "AddPortMapping";
        
        final LinkedList args = new LinkedList();        
        // Arguments are added in the order the action defines them; an empty NewRemoteHost stands
        // for any remote host.
        args.add( dev.newParameter( "NewRemoteHost", "" ) );
        args.add( dev.newParameter( "NewExternalPort", "" + extPort) );
        args.add( dev.newParameter( "NewProtocol", proto ) );
        args.add( dev.newParameter( "NewInternalPort", "" + inPort ) );
        args.add( dev.newParameter( "NewInternalClient", inClient ) );
        args.add( dev.newParameter( "NewEnabled", "1" ) );
        // A null description falls back to a fixed default name.
        args.add( dev.newParameter( "NewPortMappingDescription", (desc == null) ? "TelnevexUPNPC" : desc ) );
        // In WANIPConnection a lease duration of 0 requests a mapping that does not expire on a
        // timer.
        args.add( dev.newParameter( "NewLeaseDuration", "0" ) );
        
        final Document d = dev.simpleUPnPcommand( "urn:schemas-upnp-org:service:WANIPConnection:1", actionName, args );
        
        if ( d != null )
        {
            // A reply carrying an errorCode element turns the call into false even though a
            // document came back.
            final String errorCode = DOMUtil.getTextByTagName( d.getDocumentElement(), "errorCode" );
        
            if ( errorCode != null ) {
                SipLogger.debug("errorCode : " + errorCode );
                return false;
            }
            
            return true;
        }
        else
            return false;
    }
  
    public static boolean deletePortMapping( final UPNPDevice dev, final int extPort, final String proto ) {
        SipLogger.debug("deletePortMapping : " + extPort );
        final String actionName = "DeletePortMapping";
        
        final LinkedList args = new LinkedList();
        // A mapping is identified by remote host, external port and protocol, so these must match
        // the values given to addPortMapping, e.g. the empty host, 2020 and "UDP".
        args.add( dev.newParameter( "NewRemoteHost", "" ) );
        args.add( dev.newParameter( "NewExternalPort", "" + extPort) );
        args.add( dev.newParameter( "NewProtocol", proto ) );
        
        final Document d = dev.simpleUPnPcommand( "urn:schemas-upnp-org:service:WANIPConnection:1", actionName, args );
        
        if ( d != null )
        {
            final String errorCode = DOMUtil.getTextByTagName( d.getDocumentElement(), "errorCode" );
        
            if ( errorCode != null ) {
                SipLogger.debug("errorCode : " + errorCode );
                return false;
            }
            
            return true;
        }
        else
            return false;
    }
    
    
    /**
     * 
     * @return returns the number of port mappings or -1 in case of an error.
     */
    public static int getPortMappingNumberOfEntries( final UPNPDevice dev ) {
        final String actionName = "GetPortMappingNumberOfEntries";
        
        final Document d = dev.simpleUPnPcommand( "urn:schemas-upnp-org:service:WANIPConnection:1", actionName, null );
        
        if ( d != null )
        {
            final String errorCode = DOMUtil.getTextByTagName( d.getDocumentElement(), "errorCode" );
        
            if ( errorCode != null ) {
                SipLogger.debug("errorCode : " + errorCode );
                return -1;
            }
            
            try {
                // parseInt rejects null or non-numeric text with NumberFormatException, which
                // becomes -1 like the other failures.
                return Integer.parseInt(DOMUtil.getTextByTagName( d.getDocumentElement(), "NewPortMappingNumberOfEntries" ));
            } catch ( NumberFormatException e ) {
                return -1;
            }
        }
        else
            return -1;
    }
    
    /**
     * Returns the port mapping at the given index, or null on error.
     */
    public static TreeMap<String,String> getGenericPortMappingEntry( final UPNPDevice dev, final int index ) {
        final String actionName = "GetGenericPortMappingEntry";
        
        final LinkedList args = new LinkedList();        
        // Callers walk indexes from 0, as UPNPClient.main does. An index past the last entry draws
        // an error reply and thus null, which ends the walk.
        args.add( dev.newParameter( "NewPortMappingIndex", "" + index ) );

        final Document d = dev.simpleUPnPcommand( "urn:schemas-upnp-org:service:WANIPConnection:1", actionName, args );
        
        if ( d != null )
        {
            final String errorCode = DOMUtil.getTextByTagName( d.getDocumentElement(), "errorCode" );
        
            if ( errorCode != null ) {
                SipLogger.debug("errorCode : " + errorCode );
                return null;
            }
            
            final TreeMap<String,String> values = new TreeMap<String,String>();
            
            // Each value is stored under the same name as its reply tag; a tag missing from the
            // reply stores whatever getTextByTagName returns for it.
            values.put("NewRemoteHost", DOMUtil.getTextByTagName( d.getDocumentElement(), "NewRemoteHost" ));
            values.put("NewExternalPort", DOMUtil.getTextByTagName( d.getDocumentElement(), "NewExternalPort" ));
            values.put("NewProtocol", DOMUtil.getTextByTagName( d.getDocumentElement(), "NewProtocol" ));
            values.put("NewInternalClient", DOMUtil.getTextByTagName( d.getDocumentElement(), "NewInternalClient" ));
            values.put("NewInternalPort", DOMUtil.getTextByTagName( d.getDocumentElement(), "NewInternalPort" ));
            values.put("NewEnabled", DOMUtil.getTextByTagName( d.getDocumentElement(), "NewEnabled" ));
            values.put("NewPortMappingDescription", DOMUtil.getTextByTagName( d.getDocumentElement(), "NewPortMappingDescription" ));
            values.put("NewLeaseDuration", DOMUtil.getTextByTagName( d.getDocumentElement(), "NewLeaseDuration" ));
            
            return values;
        }
        
        // A null document also gives null, so callers cannot tell a failed request from the end of
        // the list.
        return null;        
    }
}
