package org.pritara.mineralogy;

/**
 * The mineral names the editors offer while typing: common rock-forming and accessory minerals.
 * The two arrays are parallel, so shortMineralNameList[i] is the abbreviation of
 * longMineralNameList[i] (mostly those of Whitney and Evans, 2010). No name in either list is the
 * start of another name in the same list, because the editors add a mineral as soon as the text
 * equals one of these names exactly.
 */
public class mineralNames {

    public static final String[] shortMineralNameList = {
            // silica and feldspars
            "Qz", "Pl", "Ab", "Kfs", "Or", "Mc", "Sa",
            // feldspathoids
            "Ne", "Lct",
            // micas, chlorite and clays
            "Bt", "Ms", "Phl", "Ser", "Chl", "Ilt", "Kln", "Mnt", "Tlc", "Srp",
            // amphiboles
            "Amp", "Hbl", "Act", "Tr", "Gln",
            // pyroxenes and olivine
            "Px", "Cpx", "Opx", "Aug", "Di", "En", "Omp", "Jd", "Ol",
            // metamorphic index and Ca-Al silicates
            "Grt", "Ky", "Sil", "And", "St", "Crd", "Ep", "Zo", "Czo", "Prh", "Pmp", "Lws", "Tur",
            // accessory minerals
            "Ttn", "Rt", "Ap", "Zrn", "Mnz", "Aln",
            // oxides and sulfides
            "Ilm", "Mag", "Hem", "Chr", "Spl", "Py", "Po", "Ccp", "Gn",
            // carbonates, sulfates and halides
            "Cal", "Dol", "Arg", "Sd", "Ank", "Gp", "Anh", "Brt", "Hl", "Fl",
    };

    public static final String[] longMineralNameList = {
            // silica and feldspars
            "quartz", "plagioclase", "albite", "K-feldspar", "orthoclase", "microcline", "sanidine",
            // feldspathoids
            "nepheline", "leucite",
            // micas, chlorite and clays
            "biotite", "muscovite", "phlogopite", "sericite", "chlorite", "illite", "kaolinite", "montmorillonite", "talc", "serpentine",
            // amphiboles
            "amphibole", "hornblende", "actinolite", "tremolite", "glaucophane",
            // pyroxenes and olivine
            "pyroxene", "clinopyroxene", "orthopyroxene", "augite", "diopside", "enstatite", "omphacite", "jadeite", "olivine",
            // metamorphic index and Ca-Al silicates
            "garnet", "kyanite", "sillimanite", "andalusite", "staurolite", "cordierite", "epidote", "zoisite", "clinozoisite", "prehnite", "pumpellyite", "lawsonite", "tourmaline",
            // accessory minerals
            "titanite", "rutile", "apatite", "zircon", "monazite", "allanite",
            // oxides and sulfides
            "ilmenite", "magnetite", "hematite", "chromite", "spinel", "pyrite", "pyrrhotite", "chalcopyrite", "galena",
            // carbonates, sulfates and halides
            "calcite", "dolomite", "aragonite", "siderite", "ankerite", "gypsum", "anhydrite", "barite", "halite", "fluorite",
    };

}
