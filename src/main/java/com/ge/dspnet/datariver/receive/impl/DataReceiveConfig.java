package com.ge.dspnet.datariver.receive.impl;

import aQute.bnd.annotation.metatype.Meta;

import com.ge.dspnet.datariver.common.util.DataRiverConfigManager;

/**
 * Names and descriptions starting with '%' are localisation keys, not literal text. Each accessor
 * below is bound to its property key through id, and missing values take deflt. timeout has a
 * minimum of 1 and is in seconds; DataReceiveCallback multiplies it by 1000, so the default of 30
 * gives 30000 ms per idle period. domainId and bindPort must be at least 0, with defaults 0 and
 * 9800. riverName and riverRole are required. riverName defaults to the empty string and riverRole
 * to M2M. networkType is parsed into DataRiverConfigManager.NetworkType, with LAN as the default.
 * The filter, peer and public address entries are optional with empty defaults.
 */
@Meta.OCD(name="%dataReceive.name")
/**
 * This interface is used by the {@link DataReceiveCallback} to hold the configuration of the receive river.
 */
public interface DataReceiveConfig
{
    /** 
     * The name associated with the river for a user to easily identify it. 
     */
	public static final String RIVER_NAME_PROP = "com.ge.dspnet.datariver.receive.river.name";
  
	/**
	 * Key for the river UUID. No accessor below reads it, so it is only available as a raw
	 * dictionary key.
	 */
	public static final String RIVER_UUID_PROP = "com.ge.dspnet.datariver.receive.river.uuid";

    /** 
     * The role of the river. This determines the communication role of the river.
     * The default role is M2M. 
     */
	public static final String ROLE_PROP = "com.ge.dspnet.datariver.receive.river.role";
	
	/**
	 * The domain ID for the river.
	 * The default value is 0.
	 * 
	 */
	public static final String DOMAIN_ID_PROP = "com.ge.dspnet.datariver.receive.domainid";
	/**
	 *  This timeout specifies in seconds how long the receiving river waits for content to arrive. The 
	 *  timeout counter is restarted each time content arrives. The receiver 
	 * has one timeout period per transfer session.
	 * <p>
	 * The default is 30 seconds.
	 */
	public static final String TIMEOUT_PROP = "com.ge.dspnet.datariver.receive.timeout";
	
	/**
	 * This is the port that the receive service binds itself to. 
	 * 
	 * The default is 9800.
	 */
	public static final String SERVICE_BIND_PORT_PROP = "com.ge.dspnet.datariver.receive.bind.port";
	/**
	 * The initial peer to which the river connects. 
	 */
	public static final String TARGET_PEER_PROP = "com.ge.dspnet.datariver.receive.target.peer";
    /**
     * The public address that is used by this receive service.
     */
	public static final String PUBLIC_ADDRESS_PROP = "com.ge.dspnet.datariver.receive.public.address";
	
    /** 
     * This property states if secure transfer is configured for node. 
     * The default is true.
     */
	public static final String SECURE_TRANSFER_PROP = "com.ge.dspnet.datariver.receive.secure.transfer";
	
	/**
	 * This property states the network type used for transfer. The default is LAN.
	 */
	public static final String NETWORK_TYPE_PROP = "com.ge.dspnet.datariver.receive.network.type";
	
    /**
    * Filter expression used for filtering the data being exchanged between the river.
    * <p>
    * The default of this property is the empty string.
    */
	public static final String FILTER_EXPRESSION_PROP = "com.ge.dspnet.datariver.receive.filter.expression";
	
    /**
    * Filter parameters used for filtering the data being exchanged between the river.
    * <p>
    * The default of this property is the empty string.
    */
	public static final String FILTER_PARAMETERS_PROP = "com.ge.dspnet.datariver.receive.filter.parameters";
	
	/**
	 * Property key for using environment variables in the configuration. 
	 */
	public static final String PROPKEY_USE_ENV_VAR = "com.ge.dspnet.datariver.receive.use.environment.variables";
	
	// End Config Property Keys

    /**
     * The target peer for this river.
     */
    @Meta.AD(name="%targetPeer.name", description="%targetPeer.description", id=TARGET_PEER_PROP, required=false, deflt="")
    String initialPeer();
	
    /**
     * The public address for this river.
     */
    @Meta.AD(name="%publicAddress.name", description="%publicAddress.description", id=PUBLIC_ADDRESS_PROP, required=false, deflt="")
    String publicAddress();
	
    /**
    * Filter expression. The default is the empty string.
    */
    @Meta.AD(name="%filteredExpression.name", description="%filteredExpression.description", id=FILTER_EXPRESSION_PROP, required=false, deflt="")
    String filteredExpression();
	
    /**
    * Filter parameters. The default is the empty string.
    */
    @Meta.AD(name="%filteredParameter.name", description="%filteredParameter.description", id=FILTER_PARAMETERS_PROP, required=false, deflt="")
    String filteredParameter();
    
    /** 
     * The name associated with the river for a user to easily identify it. 
     */
    @Meta.AD(name="%riverName.name", description="%riverName.description", id=RIVER_NAME_PROP, required=true, deflt="")
    String riverName();
    
	/**
	 * The role of the river. This determines the communication role of the river.
	 * The default role is M2M. 
	 */
    @Meta.AD(name="%riverRole.name", description="%riverRole.description", id=ROLE_PROP, required=true, deflt="M2M")
    String riverRole();
	
	/**
     * A way to identify rivers that will communicate. 
     */
    @Meta.AD(name="%domainId.name", description="%domainId.description", id=DOMAIN_ID_PROP, required=true, deflt="0", min="0")
    int domainId();
	
    /**
     * This timeout specifies in seconds how long the receiving river waits for content to arrive.
     * The timeout counter is restarted each time content arrives. The receiver 
     * has one timeout period per transfer session.
     * <p>
     * The default is 30 seconds.
     */
    @Meta.AD(name="%timeout.name", description="%timeout.description", id=TIMEOUT_PROP, required=true, deflt="30", min="1")
    int timeout();
	
    /**
     * This property states if secure transfer is configured for the node.
     */
    @Meta.AD(name="%secureTransfer.name", description="%secureTransfer.description", id=SECURE_TRANSFER_PROP, required=true, deflt="true")
	boolean secureTransfer();
	
    /**
     * This property states the network type.
     */
    @Meta.AD(name="%networkType.name", description="%networkType.description", id=NETWORK_TYPE_PROP, required=true, deflt="LAN")
    DataRiverConfigManager.NetworkType networkType();
	
    /**
	 * This is the port that the receive service binds itself to.
	 * 
	 * The default is 9800.
	 */
    @Meta.AD(name="%port.name", description="%port.description", id=SERVICE_BIND_PORT_PROP, required=true, deflt="9800", min="0")
    int bindPort();

	
}
