// TabooLib relocates XSeries' XMaterial here; this points the name at XSeries itself.
package cc.torrevan.blastingcrisis.taboolib.library.xseries

typealias XMaterial = com.cryptomorin.xseries.XMaterial
