package com.hp.ServerProfile;

/**
 * Provider of the HP_InteropNamespace instance, which represents the interop namespace.
 */
public class HP_InteropNamespace extends HP_Namespace
{
	public HP_InteropNamespace()
	{
		// The class name served, and the namespace the instance stands for.
		super("HP_InteropNamespace", Constants.INTEROP_NAMESPACE);
	}
}
