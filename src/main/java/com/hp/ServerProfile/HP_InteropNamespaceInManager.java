package com.hp.ServerProfile;

/**
 * Provider of HP_NamespaceInManager: links HP_ObjectManager (Antecedent) to the
 * HP_InteropNamespace (Dependent) that HP_InteropNamespace serves.
 */
public class HP_InteropNamespaceInManager extends HP_NamespaceInManager
{
	public HP_InteropNamespaceInManager()
	{
		setAssociationName("HP_NamespaceInManager");
		addAssociatedPair("HP_ObjectManager", "HP_InteropNamespace");
		// The provider class named here supplies the Dependent end.
		addAssocClassFileName("com.hp.ServerProfile.HP_InteropNamespace");
	}
}
